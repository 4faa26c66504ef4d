// Stand-in for the mobile ad SDK, which no registry serves: see README.md, "Stand-ins".
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }

    /**
     * Reports a load a second later on the main thread, as the real SDK reports it some time after
     * the request: with 0 when the ad loaded, with error code 2 (network error) when the device
     * has no active network.
     */
    public static void load(Context context, final LoadCallback callback) {
        final ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                callback.onLoad(network != null && network.isConnected() ? 0 : AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        }, 1000);
    }

    public interface LoadCallback {
        void onLoad(int errorCode);
    }
}
