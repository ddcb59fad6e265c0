// Stand-in for Kakao AdFit's banner view (ad service, not served here). No ad server answers,
// so every load reports failure to the listener.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends FrameLayout {
    /** The error code passed when no ad can be had. */
    private static final int NO_AD = 302;

    private AdListener adListener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClientId(String clientId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null)
            adListener.onAdFailed(NO_AD);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
