/*
 * Appearance settings for the scanner: colours, sizes, texts and images for the mask, corners,
 * title, tip and slider. The Builder starts every setting at -1 or null as an unset marker.
 * build() replaces each unset value with a default, then copies all fields into a QrConfig.
 * Colours are kept as colour resource ids, not ARGB values, and ConfigHolder resolves them later.
 */
package com.selnovan.thumei.Activity.qr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.selnovan.thumei.R;

public class QrConfig {
    /**
     * 掩罩颜色
     */
    public int maskColor;
    /**
     * 四角颜色
     */
    public int angleColor;
    /**
     * 四角大小
     */
    public int angleSize;

    /**
     * 标题文本
     */
    public String titleText;
    /**
     * 标题颜色
     */
    public int titleColor;
    /**
     * 标题大小
     */
    public int titleSize;
    /**
     * 标题文本资源id
     */
    public int titleRes;

    /**
     * 提示文本
     */
    public String tipText;
    /**
     * 提示颜色
     */
    public int tipColor;
    /**
     * 提示大小
     */
    public int tipSize;
    /**
     * 提示文本资源id
     */
    public int tipRes;

    /**
     * 滑块图片
     */
    public Drawable sliderDrawable;
    /**
     * 滑块宽度
     */
    public int sliderWidth;
    /**
     * 滑块到边框刻度
     */
    public float sliderOffset;
    /**
     * 滑块图片资源
     */
    public int sliderRes;

    /**
     * Copies the builder's fields as they are. Defaults are filled in only by Builder.build(), so
     * passing a Builder that build() has not processed keeps its -1 markers.
     */
    public QrConfig(Builder builder) {
        this.maskColor = builder.maskColor;
        this.angleColor = builder.angleColor;
        this.angleSize = builder.angleSize;
        this.titleText = builder.titleText;
        this.titleColor = builder.titleColor;
        this.titleSize = builder.titleSize;
        this.titleRes = builder.titleRes;
        this.tipText = builder.tipText;
        this.tipRes = builder.tipRes;
        this.tipColor = builder.tipColor;
        this.tipSize = builder.tipSize;
        this.sliderWidth = builder.sliderWidth;
        this.sliderDrawable = builder.sliderDrawable;
        this.sliderRes = builder.sliderRes;
        this.sliderOffset = builder.sliderOffset;
    }

    /**
     * The -1 sentinel is also what an explicit -1 looks like, so setAngleSize(-1) counts as unset
     * and becomes the default 53.
     */
    public static class Builder {
        private Context context;

        private int maskColor = -1;
        private int angleColor = -1;
        private int angleSize = -1;
        private int titleColor = -1;
        private int titleSize = -1;
        private String titleText = null;
        private int titleRes = -1;
        private String tipText = null;
        private int tipSize = -1;
        private int tipRes = -1;
        private int tipColor = -1;
        private int sliderWidth = -1;
        private Drawable sliderDrawable = null;
        private int sliderRes = -1;
        private float sliderOffset = -1;

        public Builder(Context context) {
            // Keeps the application context rather than the caller's, so the builder holds no
            // reference to an Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Takes a colour resource id, not a colour value; ConfigHolder.getMaskColor resolves it.
         */
        public Builder setMaskColor(@ColorRes int maskColor) {
            this.maskColor = maskColor;
            return this;
        }

        public Builder setAngleColor(@ColorRes int angleColor) {
            this.angleColor = angleColor;
            return this;
        }

        public Builder setAngleSize(int angleSize) {
            this.angleSize = angleSize;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleColor(@ColorRes int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTipText(String tipText) {
            this.tipText = tipText;
            return this;
        }

        public Builder setTipSize(int tipSize) {
            this.tipSize = tipSize;
            return this;
        }

        public Builder setTipColor(@ColorRes int tipColor) {
            this.tipColor = tipColor;
            return this;
        }

        public Builder setSliderWidth(int sliderWidth) {
            this.sliderWidth = sliderWidth;
            return this;
        }

        public Builder setSliderRes(@DrawableRes int sliderRes) {
            this.sliderRes = sliderRes;
            return this;
        }

        /**
         * applyDefaults compares this float with -1 exactly: -1f becomes 0, and any other value is
         * kept.
         */
        public Builder setSliderOffset(float sliderOffset) {
            this.sliderOffset = sliderOffset;
            return this;
        }

        /**
         * applyDefaults writes into this builder, so a second build() sees the filled-in values
         * rather than the -1 markers.
         */
        public QrConfig build() {
            applyDefaults();
            return new QrConfig(this);
        }

        private void applyDefaults() {
            if (maskColor == -1) {
                maskColor = R.color.scan_mask;
            }
            if (angleColor == -1) {
                angleColor = R.color.scan_angle;
            }
            if (angleSize == -1) {
                angleSize = 53;
            }
            if (titleColor == -1) {
                titleColor = R.color.scan_title;
            }
            if (titleSize == -1) {
                titleSize = 18;
            }
            // The text resource is defaulted only when no literal text was given. A set titleText
            // keeps titleRes at -1, so ConfigHolder returns the text; the tip below follows the
            // same rule.
            if (titleRes == -1 && titleText == null) {
                titleRes = R.string.scan_title_text;
            }
            if (tipRes == -1 && tipText == null) {
                tipRes = R.string.scan_tip_text;
            }
            if (tipColor == -1) {
                tipColor = R.color.scan_tip;
            }
            if (tipSize == -1) {
                tipSize = 14;
            }
            if (sliderWidth == -1) {
                sliderWidth = 35;
            }
            // Likewise, a slider drawable, when present, keeps sliderRes at -1.
            if (sliderRes == -1 && sliderDrawable == null) {
                sliderRes = R.drawable.ic_scan_slider;
            }
            if (sliderOffset == -1) {
                sliderOffset = 0;
            }
        }
    }
}
