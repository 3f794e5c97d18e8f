/*
 * Draws a burst of fourteen dots, in two rings of seven around the view's center, driven by a
 * single progress value. Setting progress, directly or through DOTS_PROGRESS, recomputes ring
 * distances, dot sizes, colors and alpha and then requests a redraw; onDraw only reads those
 * results. Ring radii come from onSizeChanged, and positions use the radii present when progress
 * is set, so they are zero before the first size change. setForcedSize overrides the measured size
 * when both of its sides are non-zero.
 */
package com.selnovan.thumei.likebtn;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

public class DotsView extends View {

    /**
     * Lets an animator drive progress by name. set goes through setCurrentProgress, so each
     * animated value also updates geometry and colors and triggers a redraw.
     */
    public static final Property<DotsView, Float> DOTS_PROGRESS = new Property<DotsView, Float>(Float.class, "dotsProgress") {
        @Override
        public Float get(DotsView object) {
            return object.getCurrentProgress();
        }

        @Override
        public void set(DotsView object, Float value) {
            object.setCurrentProgress(value);
        }
    };

    // colors
    private int colorOne = 0xFFFFC107;
    private int colorTwo = 0xFFFF9800;
    private int colorThree = 0xFFFF5722;
    private int colorFour = 0xFFF44336;

    private float currentProgress = 0;  // initially, the animation is not started

    private float outerDotsPosition;
    private float outerRadius;
    private float outerDotSize = 0;

    private float innerDotsPosition;
    private float innerRadius;
    private float innerDotSize = 0;

    private int centerX;
    private int centerY;

    private int forcedWidth = 0;
    private int forcedHeight = 0;

    private final Paint[] dotPaints = new Paint[4];

    private float dotSize;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public DotsView(Context context) {
        super(context);
        initPaints();
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        for (int i = 0; i < dotPaints.length; i++) {
            dotPaints[i] =  new Paint();
            dotPaints[i].setStyle(Paint.Style.FILL);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;

        // Worked example: a width of 100 gives centerX 50, outerRadius 50 - 10 = 40 and
        // innerRadius 32. Only the width is used, so a tall view still gets rings sized by its
        // width.
        dotSize = 5;
        outerRadius = w / 2 - 2 * dotSize; // the biggest circle
        innerRadius = outerRadius * 0.8f; // the smallest circle

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOuterDots(canvas);
        drawInnerDots(canvas);
    }

    private void drawOuterDots(Canvas canvas) {
        // The step 360 / 7 is integer division, 51 degrees, so the seven dots sit at 0, 51, and so
        // on up to 306 degrees. Coordinates are cut to whole pixels before drawing.
        for (int i = 0; i < 7; i++) {
            float cY = (int) (centerY + outerDotsPosition *
                    Math.sin(((360 / 7) * i) * Math.PI / 180));
            float cX = (int) (centerX + outerDotsPosition *
                    Math.cos(((360 / 7) * i) * Math.PI / 180));
            canvas.drawCircle(cX, cY,
                    outerDotSize, dotPaints[i % dotPaints.length]);
        }
    }

    private void drawInnerDots(Canvas canvas) {
        // The inner ring is turned 10 degrees back. Each inner dot uses the paint one index ahead
        // of the outer dot with the same i, so neighboring inner and outer dots differ in color.
        int rotationAngle = -10;

        for (int i = 0; i < 7; i++) {
            float cY = (int) (centerY + innerDotsPosition *
                    Math.sin((rotationAngle + (360 / 7) * i) * Math.PI / 180));
            float cX = (int) (centerX + innerDotsPosition *
                    Math.cos((rotationAngle + (360 / 7) * i) * Math.PI / 180));
            canvas.drawCircle(cX, cY, innerDotSize, dotPaints[(i+1) % dotPaints.length]);
        }
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        updateInnerRadii();
        updateOuterRadii();
        updateColors();
        updateAlpha();
        // postInvalidate rather than invalidate, so progress may be set from a thread other than
        // the UI thread.
        postInvalidate();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Inner dots move out over progress 0 to 0.3 and then stay at innerRadius. Their size is zero
     * at exactly 0 and full dotSize below 0.2. After that it goes through Utils.mapRange from
     * dotSize toward 0.3 dotSize over 0.2 to 0.5, then from 0.3 dotSize toward 0 over 0.5 to 1.
     */
    private void updateInnerRadii() {
        if (currentProgress < 0.3f) {
            innerDotsPosition = (float) Utils.mapRange(currentProgress, 0, 0.3f, 0, innerRadius);
        } else {
            innerDotsPosition = innerRadius;
        }
        if (currentProgress == 0) {
            innerDotSize = 0;
        } else if (currentProgress < 0.2) {
            innerDotSize = dotSize;
        } else if (currentProgress < 0.5) {
            innerDotSize = (float) Utils.mapRange(currentProgress, 0.2f, 0.5f, dotSize, 0.3*dotSize);
        } else {
            innerDotSize = (float) Utils.mapRange(currentProgress, 0.5f, 1f, 0.3f*dotSize, 0);
        }
    }

    /**
     * Outer dots go from 0 to 0.8 of outerRadius over progress 0 to 0.3, then on to the full
     * radius over 0.3 to 1, so they keep moving after the inner ring stops. They keep full size
     * until 0.7 and then go toward 0.
     */
    private void updateOuterRadii() {
        if (currentProgress < 0.3f) {
            outerDotsPosition = (float) Utils.mapRange(currentProgress, 0, 0.3f, 0, outerRadius*0.8f);
        } else {
            outerDotsPosition = (float) Utils.mapRange(currentProgress, 0.3f, 1f, 0.8f*outerRadius, outerRadius);
        }
        if (currentProgress == 0) {
            outerDotSize = 0;
        } else if (currentProgress < 0.7) {
            outerDotSize = dotSize;
        } else {
            outerDotSize = (float) Utils.mapRange(currentProgress, 0.7f, 1f, dotSize, 0);
        }
    }

    /**
     * Each half of the progress blends every paint from one color to the next in the cycle one,
     * two, three, four. Over the whole run, each paint therefore moves two steps around the cycle.
     */
    private void updateColors() {
        float colorProgress;
        if (currentProgress < 0.5f) {
            colorProgress = (float) Utils.mapRange(currentProgress, 0, 0.5f, 0, 1f);
            dotPaints[0].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorOne, colorTwo));
            dotPaints[1].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorTwo, colorThree));
            dotPaints[2].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorThree, colorFour));
            dotPaints[3].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorFour, colorOne));
        } else {
            colorProgress = (float) Utils.mapRange(currentProgress, 0.5f, 1f, 0, 1f);
            dotPaints[0].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorTwo, colorThree));
            dotPaints[1].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorThree, colorFour));
            dotPaints[2].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorFour, colorOne));
            dotPaints[3].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorOne, colorTwo));
        }
    }

    /**
     * Colors three and four repeat the two given, so the four paints alternate between two colors.
     * The paints take the new colors only at the next setCurrentProgress, where updateColors runs.
     */
    public void setColors(@ColorInt int firstColor, @ColorInt int secondColor) {
        this.colorOne = firstColor;
        this.colorTwo = secondColor;
        this.colorThree = firstColor;
        this.colorFour = secondColor;
        invalidate();
    }

    private void updateAlpha() {
        // Clamping to 0.6 to 1 keeps every progress up to 0.6 at the alpha mapped for 0.6, which
        // is 255. Beyond that, the dots are mapped toward 0 by progress 1.
        float progress = (float) Utils.clamp(currentProgress, 0.6f, 1f);
        int alpha = (int) Utils.mapRange(progress, 0.6f, 1f, 255, 0);
        dotPaints[0].setAlpha(alpha);
        dotPaints[1].setAlpha(alpha);
        dotPaints[2].setAlpha(alpha);
        dotPaints[3].setAlpha(alpha);
    }

    public void setForcedSize(int w, int h) {
        forcedWidth = w;
        forcedHeight = h;
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both forced sides must be non-zero; otherwise the normal measured size stands.
        if (forcedWidth != 0 && forcedHeight != 0) {
            setMeasuredDimension(forcedWidth, forcedHeight);
        }
    }
}
