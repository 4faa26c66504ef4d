// Stand-in for the mobile ad SDK, which no registry serves: see README.md, "Stand-ins".
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(context, new MobileAds.LoadCallback() {
            @Override
            public void onLoad(int errorCode) {
                loaded = errorCode == 0;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing, calling onAdClosed at once; the SDK calls it when the user dismisses the ad.
     */
    public void show() {
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
