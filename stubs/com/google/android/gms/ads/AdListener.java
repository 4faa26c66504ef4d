// Stand-in for the mobile ad SDK, which no registry serves: see README.md, "Stand-ins".
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
