/*
 * Pushes popup settings into a PopupWindow. Params holds the Builder's values, and apply() sets
 * them in a fixed order: content view, size, outside-touch behaviour, then the optional
 * host-window alpha and animation. Content comes either from a layout id, inflated anew on each
 * apply, or from a ready view. The setters keep the two sources mutually exclusive, and
 * contentView holds the result for CustomPopupWindow to read.
 */
package com.selnovan.thumei.Activity.newhomepage.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupController {
    View contentView;

    private int layoutId;
    private View customView;


    private Context context;
    private PopupWindow popupWindow;

    PopupController(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    public void setLayoutId(int layoutId) {
        customView = null;
        this.layoutId = layoutId;
        applyView();
    }

    public void setCustomView(View customView) {
        this.customView = customView;
        layoutId = 0;
        applyView();
    }

    /**
     * Inflating with a null parent drops the root element's layout_ attributes. If neither source
     * is set, the previous contentView, possibly null, is set again.
     */
    private void applyView() {
        if (layoutId != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
        } else if (customView != null) {
            contentView = customView;
        }
        popupWindow.setContentView(contentView);
    }

    private void applySize(int width, int height) {
        // Either dimension being 0 makes both WRAP_CONTENT: setSize(300, 0) gives a wrap-content
        // popup, not one 300 pixels wide.
        if(width==0|| height==0){
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        }

    }

    private Window window;

    void setWindowAlpha(float alpha) {
        // Casts the context to Activity and changes that Activity's whole window. For example,
        // 0.5f leaves it half transparent until dismiss() sets 1.0f.
        window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    private void applyAnimationStyle(int animStyle) {
        popupWindow.setAnimationStyle(animStyle);
    }

    private void applyTouchable(boolean touchable) {
        // With a background set and both flags true, a touch outside or the back key dismisses the
        // popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(touchable);
        popupWindow.setFocusable(touchable);
    }

    static class Params {
        public Context context;

        public int contentViewId;
        public View contentView;
        public int width;
        public int height;
        public int animStyle;
        public float alpha;
        /**
         * Starts true, so the popup takes focus and closes on outside touches.
         */
        public boolean touchable = true;

        public boolean alphaEnabled;
        public boolean animStyleEnabled;

        public Params(Context context) {
            this.context = context;
        }

        public void apply(PopupController controller) {
            if (contentView != null) {
                controller.setCustomView(contentView);
            } else if (contentViewId != 0) {
                controller.setLayoutId(contentViewId);
            } else {
                // Reached when neither a view nor a layout id was given; build() then fails before
                // size or touch settings are applied.
                throw new IllegalArgumentException("PopupView's contentView is null");
            }
            controller.applySize(width, height);
            controller.applyTouchable(touchable);

            if (alphaEnabled) {
                controller.setWindowAlpha(alpha);
            }
            if (animStyleEnabled) {
                controller.applyAnimationStyle(animStyle);
            }
        }
    }
}
