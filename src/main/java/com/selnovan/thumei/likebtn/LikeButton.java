/*
 * Stacks a DotsView under a centred star icon and toggles the star on each tap. onClick flips the
 * state through setLiked and resets the dots. When the new state is on, it animates DotsView's
 * progress from 0 to 1 over 900 ms. It then tells the listener which way the state went.
 */
package com.selnovan.thumei.likebtn;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A star that a tap turns on or off, telling the LikeListener. Turning it on plays the DotsView
 * burst around the star.
 */
public class LikeButton extends FrameLayout implements View.OnClickListener {

    private ImageView icon;
    private DotsView dotsView;
    private LikeListener likeListener;
    private boolean isLiked;
    private ObjectAnimator burst;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotsView = new DotsView(context);
        addView(dotsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts in the off state with the off icon set, so the star shows before any tap.
        setLiked(false);
        setOnClickListener(this);
    }

    /**
     * Sets the state without the burst and without telling the listener.
     */
    public void setLiked(boolean liked) {
        isLiked = liked;
        icon.setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setOnLikeListener(LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    @Override
    public void onClick(View v) {
        setLiked(!isLiked);
        // A running burst is cancelled and the dots are reset to 0, so a quick second tap that
        // turns the star off leaves no dots showing.
        if (burst != null) {
            burst.cancel();
        }
        dotsView.setCurrentProgress(0);
        if (isLiked) {
            burst = ObjectAnimator.ofFloat(dotsView, DotsView.DOTS_PROGRESS, 0f, 1f);
            burst.setDuration(900);
            burst.start();
        }
        // The listener is told after the state changes, so isLiked() on the passed button already
        // returns the new state.
        if (likeListener != null) {
            if (isLiked) {
                likeListener.onLiked(this);
            } else {
                likeListener.onUnliked(this);
            }
        }
    }
}
