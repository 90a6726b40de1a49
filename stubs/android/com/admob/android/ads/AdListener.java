// Stand-in for the ad SDK's AdListener (the ad service is not rebuilt here): the four callbacks
// through which an AdView reports its ads.
package com.admob.android.ads;

public interface AdListener {
    void onReceiveAd(AdView adView);

    void onFailedToReceiveAd(AdView adView);

    void onReceiveRefreshedAd(AdView adView);

    void onFailedToReceiveRefreshedAd(AdView adView);
}
