// Stand-in for the InMobi ads SDK: an interstitial ad. load() answers "no fill" on the main
// thread, as the SDK would when no ad is served. Only a test hands it an ad:
// InMobiInterstitial.handAd(true) makes every later load() succeed (ready) until handAd(false);
// InMobiInterstitial.dismissShown() closes the one show() put up, as the user would.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
        void onAdReceived(InMobiInterstitial ad);
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
        void onAdDisplayFailed(InMobiInterstitial ad);
        void onAdWillDisplay(InMobiInterstitial ad);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
        void onAdDismissed(InMobiInterstitial ad);
        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private static boolean handed;
    private static InMobiInterstitial shown;

    private final Context context;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Test hook: while true, every later load() succeeds. */
    public static void handAd(boolean fill) {
        handed = fill;
    }

    /** Test hook: closes the interstitial show() put up; false when none is shown. */
    public static boolean dismissShown() {
        InMobiInterstitial ad = shown;
        if (ad == null) {
            return false;
        }
        shown = null;
        ad.listener.onAdDismissed(ad);
        return true;
    }

    public void load() {
        final boolean served = handed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!served) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                    return;
                }
                ready = true;
                listener.onAdReceived(InMobiInterstitial.this);
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Puts the loaded ad up once; without one the display fails. */
    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        shown = this;
        listener.onAdDisplayed(this);
    }
}
