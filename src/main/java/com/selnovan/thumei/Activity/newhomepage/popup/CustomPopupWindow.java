/*
 * A PopupWindow made only through its Builder. The setters fill a PopupController.Params, and
 * build() creates the window with its own controller. Params.apply then sets content, size, touch
 * handling and optional dimming and animation, after which build() calls the view listener and
 * AppUtils.measureUnspecified on the content view. The Builder's Context must be an Activity,
 * because dimming and dismiss() both change that Activity's window alpha.
 */
package com.selnovan.thumei.Activity.newhomepage.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.selnovan.thumei.util.AppUtils;

public class CustomPopupWindow extends PopupWindow {
    final PopupController controller;

    /**
     * Returns the content view's last measured size, not the width or height set on the window.
     */
    @Override
    public int getWidth() {
        return controller.contentView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        return controller.contentView.getMeasuredHeight();
    }



    public interface OnViewCreatedListener {
        void onViewCreated(View view, int layoutResId);
    }

    public static class Builder {

        private final PopupController.Params params;
        private OnViewCreatedListener viewListener;

        public Builder(Context context) {
            params = new PopupController.Params(context);
        }

        /**
         * Clearing contentView makes the layout id the content that Params.apply uses.
         */
        public Builder setContentViewId(int contentViewId) {
            params.contentView = null;
            params.contentViewId = contentViewId;
            return this;
        }

        public Builder setOnViewCreatedListener(OnViewCreatedListener viewListener) {
            this.viewListener = viewListener;
            return this;
        }

        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder setAlpha(float alpha) {
            params.alphaEnabled = true;
            params.alpha = alpha;
            return this;
        }

        public Builder setAnimationStyle(int animStyle) {
            params.animStyleEnabled = true;
            params.animStyle = animStyle;
            return this;
        }

        public CustomPopupWindow build() {
            final CustomPopupWindow popupWindow = new CustomPopupWindow(params.context);
            params.apply(popupWindow.controller);
            // Fires only for layout-id content, right after inflation, so the listener can bind
            // the inflated views.
            if (viewListener != null && params.contentViewId != 0) {
                viewListener.onViewCreated(popupWindow.controller.contentView, params.contentViewId);
            }
            AppUtils.measureUnspecified(popupWindow.controller.contentView);
            return popupWindow;
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores full opacity on the host Activity's window even when setAlpha was never called.
        controller.setWindowAlpha(1.0f);
    }

    private CustomPopupWindow(Context context) {
        controller = new PopupController(context, this);
    }
}
