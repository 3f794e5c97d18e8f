package com.selnovan.thumei.Activity.newhomepage.list;

import com.selnovan.thumei.Activity.HomePage.Bean.AdItem;
import com.inmobi.ads.InMobiNative;

/**
 * Provides an InMobiNative object for the given ad item.
 */
public interface AdProvider {

    /**
     * Returns the native ad object to show for this ad configuration.
     */
    InMobiNative loadNativeAd(AdItem adConfig);
}
