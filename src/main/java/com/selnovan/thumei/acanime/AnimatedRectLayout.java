/*
 * Reveals its children through a clip made of an 8x8 grid of rectangles that grow from their cell
 * centres. setAnimationType fills delays with each cell's start time. dispatchDraw turns progress
 * into each cell's size and clips the children to the union of the cells; at progress 1 or more
 * the clip is skipped. Nothing here advances progress, so setProgress must be called repeatedly
 * from outside, for example by an animator.
 */
package com.selnovan.thumei.acanime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * Wraps a screen's content and reveals it as a grid of growing rectangles: progress 0 shows
 * nothing, 1 shows everything. The animation type picks the order in which the rectangles grow.
 */
public class AnimatedRectLayout extends FrameLayout {
    public static final int ANIMATION_RANDOM = 0;
    public static final int ANIMATION_WAVE_TL = 1;
    public static final int ANIMATION_WAVE_BR = 2;

    private static final int GRID = 8;
    // Each rectangle starts growing at a delay in [0, SPREAD] and takes 1 - SPREAD to finish.
    private static final float SPREAD = 0.5f;

    private final float[] delays = new float[GRID * GRID];
    private final Path clipPath = new Path();
    private float progress;

    public AnimatedRectLayout(Context context) {
        super(context);
        setAnimationType(ANIMATION_WAVE_TL);
    }

    public void setAnimationType(int animationType) {
        Random random = new Random();
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                // wave runs from 0 at the top-left cell to 1 at the bottom-right. For example, row
                // 3, column 4 gives 7 / 14 = 0.5.
                float wave = (row + col) / (2f * (GRID - 1));
                float delay;
                if (animationType == ANIMATION_WAVE_TL) {
                    delay = wave;
                } else if (animationType == ANIMATION_WAVE_BR) {
                    delay = 1 - wave;
                } else {
                    // A new Random is made on each call, so random delays differ every time.
                    delay = random.nextFloat();
                }
                // Scaled by SPREAD, delays lie in [0, 0.5], so the last cell starts at progress
                // 0.5 and reaches full size at 1.
                delays[row * GRID + col] = delay * SPREAD;
            }
        }
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (progress >= 1) {
            super.dispatchDraw(canvas);
            return;
        }
        float cellWidth = (float) getWidth() / GRID;
        float cellHeight = (float) getHeight() / GRID;
        clipPath.reset();
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                // local is the cell's own progress. For example, a cell with delay 0.25 at
                // progress 0.5 gives (0.5 - 0.25) / 0.5 = 0.5, which is half its width and height.
                float local = (progress - delays[row * GRID + col]) / (1 - SPREAD);
                // Cells that have not started add nothing, so at progress 0 the clip path is empty
                // and no child is drawn.
                if (local <= 0) {
                    continue;
                }
                local = Math.min(local, 1);
                float centerX = (col + 0.5f) * cellWidth;
                float centerY = (row + 0.5f) * cellHeight;
                clipPath.addRect(centerX - cellWidth * local / 2, centerY - cellHeight * local / 2,
                        centerX + cellWidth * local / 2, centerY + cellHeight * local / 2, Path.Direction.CW);
            }
        }
        // save and restore keep the clip from reaching anything drawn after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
