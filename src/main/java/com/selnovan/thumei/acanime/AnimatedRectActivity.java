/*
 * Base activity that wraps a subclass's content view inside an AnimatedRectLayout and animates
 * that layout's progress. It animates to 1 on create and back to 0 on back press. Subclasses
 * supply the layout resource through getLayoutId. The animation type comes from the intent's
 * "animation_type" extra, defaulting to ANIMATION_WAVE_TL. The activity finishes only when the
 * closing animation ends, and finish removes the system window transition so only the layout
 * animation shows.
 */
package com.selnovan.thumei.acanime;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Property;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AnimatedRectActivity extends Activity {
    /**
     * Adapter that lets ObjectAnimator read and write the layout's progress through getProgress
     * and setProgress.
     */
    private static final Property<AnimatedRectLayout, Float> progressProperty =
            new Property(
                    Float.class,
                    "ANIMATED_RECT_LAYOUT_FLOAT_PROPERTY"
            ) {
                @Override
                public Object get(Object object) {
                    return getLayoutProgress((AnimatedRectLayout) object);
                }

                @Override
                public void set(Object object, Object value) {
                    setLayoutProgress((AnimatedRectLayout) object, (Float) value);
                }

                public void setLayoutProgress(AnimatedRectLayout object, Float value) {
                    object.setProgress(value);
                }

                public Float getLayoutProgress(AnimatedRectLayout object) {
                    return object.getProgress();
                }
            };
    private AnimatedRectLayout layout;
    protected int animationType;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        //wrap current layout
        final FrameLayout contentFrame = (FrameLayout) this.findViewById(android.R.id.content);
        // First child of android.R.id.content is the view just inflated by setContentView, so this
        // must run after that call.
        final View contentView = contentFrame.getChildAt(0);

        layout = new AnimatedRectLayout(this);

        // The view has to leave its old parent before layout.addView, since a view can have only
        // one parent; the wrapper takes the old layout params so it fills the same space.
        contentFrame.removeView(contentView);
        contentFrame.addView(layout, contentView.getLayoutParams());
        layout.addView(contentView);

        animationType = this.getIntent().getIntExtra("animation_type", AnimatedRectLayout.ANIMATION_WAVE_TL);

        //init layout
        layout.setAnimationType(animationType);
        // With a single value the animation runs from the current progress to 1 over 600 ms.
        ObjectAnimator.ofFloat(layout, progressProperty, 1)
                .setDuration(600)
                .start();
    }

    @Override
    public void onBackPressed() {
        // Reverse animation to 0; super.onBackPressed is not called, and finish waits for the
        // animation's end.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layout, progressProperty, 0).setDuration(600);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        objectAnimator.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the default exit transition is replaced by none.
        overridePendingTransition(0, 0);
    }
}
