/*
 * A process-wide holder, created lazily with double-checked locking, for the QrConfig stored by
 * QrScan.init and the ResultHandler stored by QrScan.scan. Every config getter calls checkConfig
 * first, so each throws IllegalStateException until init has run. The colour getters resolve the
 * colour resource ids kept in QrConfig through the given Resources.
 */
package com.selnovan.thumei.Activity.qr;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ConfigHolder {
    private static ConfigHolder instance;

    QrConfig config;
    ResultHandler handler;

    public static ConfigHolder getInstance() {
        if (instance == null) {
            synchronized (ConfigHolder.class) {
                if (instance == null) {
                    instance = new ConfigHolder();
                }
            }
        }
        return instance;
    }

    public void setConfig(QrConfig config) {
        this.config = config;
    }

    public void setHandler(ResultHandler handler) {
        this.handler = handler;
    }

    /**
     * Unchecked: returns null until a handler is set, and each scan replaces it.
     */
    public ResultHandler getHandler() {
        return this.handler;
    }


    private void checkConfig() {
        if (config == null)
            throw new IllegalStateException(
                    "QrScan must be init with configuration before using");
    }

    public int getMaskColor(Resources resources) {
        checkConfig();

        return resources.getColor(config.maskColor);
    }

    public int getAngleColor(Resources resources) {
        checkConfig();

        return resources.getColor(config.angleColor);
    }

    public int getAngleSize() {
        checkConfig();

        return config.angleSize;
    }

    public String getTitleText(Resources resources) {
        checkConfig();

        // A titleRes of -1 means no resource. QrConfig.Builder leaves it at -1 only when titleText
        // was set, so setTitleText("Scan") makes this return Scan; otherwise the default string
        // resource is loaded.
        return config.titleRes != -1 ? resources.getString(config.titleRes) : config.titleText;
    }

    public int getTitleSize() {
        checkConfig();

        return config.titleSize;
    }

    public int getTitleColor(Resources resources) {
        checkConfig();

        return resources.getColor(config.titleColor);
    }

    public int getSliderWidth() {
        checkConfig();

        return config.sliderWidth;
    }

    public String getTipText(Resources resources) {
        checkConfig();

        return config.tipRes != -1 ? resources.getString(config.tipRes) : config.tipText;
    }

    public float getSliderOffset() {
        checkConfig();

        return config.sliderOffset;
    }

    public int getTipColor(Resources resources) {
        checkConfig();

        return resources.getColor(config.tipColor);
    }

    public Drawable getSliderDrawable(Resources resources) {
        checkConfig();

        // Follows the same -1 rule as the texts: a set sliderRes wins over sliderDrawable.
        return config.sliderRes != -1 ? resources.getDrawable(config.sliderRes) : config.sliderDrawable;
    }

}
