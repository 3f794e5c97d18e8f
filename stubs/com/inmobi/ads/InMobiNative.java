// Stand-in for the InMobi ads SDK: a native ad. load() answers "no fill" on the main thread, as
// the SDK would when no ad is served. Only a test hands it an ad: InMobiNative.handAd(content)
// makes every later load() succeed with that content until handAd(null).
package com.inmobi.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;

import java.util.Map;

public class InMobiNative {

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);
        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);
        void onAdDismissed(InMobiNative ad);
        void onAdDisplayed(InMobiNative ad);
        void onUserLeftApplication(InMobiNative ad);
    }

    private static String handedContent;

    private final Context context;
    private final long placementId;
    private final NativeAdListener listener;
    private String content;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Test hook: the content (title, landingURL, screenshots.url, description) every later load serves; null: no fill again. */
    public static void handAd(JSONObject adContent) {
        handedContent = adContent == null ? null : adContent.toString();
    }

    public void load() {
        final String served = handedContent;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (served == null) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                } else {
                    content = served;
                    listener.onAdLoadSucceeded(InMobiNative.this);
                }
            }
        });
    }

    /** The ad's content as a JSON string. */
    public Object getAdContent() {
        return content;
    }

    /** Ties the view showing the ad to the ad: the SDK counts its impressions; nothing to do here. */
    public static void bind(View view, InMobiNative ad) {
    }

    public static void unbind(View view) {
    }

    public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new JSONObject(content).getString("landingURL")));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return;
        }
        listener.onUserLeftApplication(this);
    }
}
