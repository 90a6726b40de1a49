// Stand-in for the ad SDK's AdView (the ad service is not rebuilt here): an empty view that layouts
// inflate. No ad can be had, so once on screen it tells its listener that none was received.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onFailedToReceiveAd(this);
        }
    }
}
