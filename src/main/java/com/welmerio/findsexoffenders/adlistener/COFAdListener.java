package com.welmerio.findsexoffenders.adlistener;

import android.util.Log;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;

/**
 * Ad listener shared by the screens that show an ad: it logs each ad event.
 */
public class COFAdListener implements AdListener {
	private static final String TAG = "COFAdListener";

	@Override
	public void onReceiveAd(AdView adView) {
		Log.d(TAG, "onReceiveAd");
	}

	@Override
	public void onFailedToReceiveAd(AdView adView) {
		Log.d(TAG, "onFailedToReceiveAd");
	}

	@Override
	public void onReceiveRefreshedAd(AdView adView) {
		Log.d(TAG, "onReceiveRefreshedAd");
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView) {
		Log.d(TAG, "onFailedToReceiveRefreshedAd");
	}
}
