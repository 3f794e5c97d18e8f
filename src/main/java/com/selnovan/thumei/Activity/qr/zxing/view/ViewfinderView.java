/*
 * Draws the scanner overlay. A dimmed mask and a white border surround the framing rect taken from
 * CameraManager. Inside the frame it draws either a result bitmap, or corner marks, a moving laser
 * line and a hint text. While no result bitmap is set, every draw re-posts an invalidation of the
 * frame area after 10ms, and that loop animates the laser. ResultPointAdapter forwards possible
 * result points into addResultPoint.
 */
package com.selnovan.thumei.Activity.qr.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selnovan.thumei.Activity.qr.ConfigHolder;
import com.selnovan.thumei.Activity.qr.zxing.camera.CameraManager;
import com.selnovan.thumei.R;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {
    /**
     * This field is static, so every instance shares the density of the last one constructed;
     * cornerLength, the text size and the hint offset are all scaled by it.
     */
    private static float density;
    private int maskColor;
    private int frameCornerColor;
    private int labelColor;
    private int cornerLength;
    /**
     * scanLineY is the bottom edge of the laser in canvas pixels. It advances 5px per draw and
     * wraps back inside the frame.
     */
    private int scanLineY;
    private int scanBottom;

    private final int borderColor;

    private Bitmap resultBitmap;
    private String hintText = "将二维码放入框内, 即可自动扫描";
    private int hintMarginDp = 30;
    Bitmap laserBitmap = null;
    boolean scanInitialized = false;
    private Drawable laserDrawable;

    private Paint paint;

    private Collection<ResultPoint> resultPoints;


    public ViewfinderView(Context context) {
        this(context, null);

    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
        maskColor = array.getColor(R.styleable.ViewfinderView_maskColor, 0xbf000000);
        frameCornerColor = array.getColor(R.styleable.ViewfinderView_cornerColor, Color.GREEN);
        laserDrawable = array.getDrawable(R.styleable.ViewfinderView_laserDrawable);
        array.recycle();
        density = context.getResources().getDisplayMetrics().density;
        // This is 20dp in pixels, e.g. 60 at density 3; each corner mark is this long and 10px
        // thick.
        cornerLength = (int) (20 * density);
        paint = new Paint();
        borderColor = 0x60000000;
        resultPoints = new HashSet<>(5);
        // applyConfig runs after the XML attributes are read, so the ConfigHolder values replace
        // the mask color, corner color and laser drawable from the layout.
        applyConfig();
    }

    public void applyConfig() {
        Resources resources = getResources();
        maskColor = ConfigHolder.getInstance().getMaskColor(resources);
        frameCornerColor = ConfigHolder.getInstance().getAngleColor(resources);
        labelColor = ConfigHolder.getInstance().getTipColor(resources);
        hintText = ConfigHolder.getInstance().getTipText(resources);
        hintMarginDp = ConfigHolder.getInstance().getSliderWidth();
        laserDrawable = ConfigHolder.getInstance().getSliderDrawable(resources);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager.init(getContext().getApplicationContext());
        Rect frame = null;
        try {
            // If no framing rect exists yet, or asking for one throws, nothing is drawn and no
            // redraw is scheduled.
            frame = CameraManager.getInstance().getFramingRect();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        //绘制取景框外的遮罩
        paint.setColor(maskColor);
        // Four rectangles cover everything outside the frame (above, left, right and below) and
        // leave the frame itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom - 1, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom - 1, paint);
        canvas.drawRect(0, frame.bottom - 1, width, height, paint);
        // 绘制取景框边界白线
        paint.setColor(Color.WHITE);
        canvas.drawLine(frame.left + 1, frame.top + 1, frame.right - 1, frame.top + 1, paint);
        canvas.drawLine(frame.left + 1, frame.top + 1, frame.left + 1, frame.bottom - 1, paint);
        canvas.drawLine(frame.left + 1, frame.bottom - 1, frame.right - 1, frame.bottom - 1, paint);
        canvas.drawLine(frame.right - 1, frame.top + 1, frame.right - 1, frame.bottom - 1, paint);
        //扫描结果图
        if (resultBitmap != null) {
            paint.setAlpha(255);
            // The result bitmap is drawn unscaled at the frame's top-left. This branch posts no
            // redraw, so the laser animation halts until clearResultBitmap.
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            paint.setColor(frameCornerColor);
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 10, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + cornerLength, paint);
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
            canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);
            canvas.drawRect(frame.left, frame.bottom - 10, frame.left + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 10, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerLength, frame.bottom - 10, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 10, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

            if (laserDrawable != null) {
                // The drawable must be a BitmapDrawable. Its bitmap is rescaled on every draw to
                // the frame width while keeping its own height.
                laserBitmap = ((BitmapDrawable) laserDrawable).getBitmap();
                if (laserBitmap != null) {
                    int frameWidth = frame.right - frame.left;
                    laserBitmap = Bitmap.createScaledBitmap(laserBitmap, frameWidth, laserBitmap.getHeight(), true);
                }
                if (!scanInitialized) {
                    scanInitialized = true;
                    // The first draw places the laser just inside the top edge. Example: top 200,
                    // bottom 800, laser height 20 gives 220, then 225, 230 and so on, until
                    // reaching 800 resets it to 220. The bitmap is drawn at scanLineY minus its
                    // height.
                    scanLineY = frame.top + laserBitmap.getHeight();
                    scanBottom = frame.bottom;
                }
                scanLineY += 5;
                if (scanLineY >= frame.bottom) {
                    scanLineY = frame.top + laserBitmap.getHeight();
                }
                canvas.drawBitmap(laserBitmap, frame.left, scanLineY - laserBitmap.getHeight(), paint);
            } else {
                if (!scanInitialized) {
                    scanInitialized = true;
                    scanLineY = frame.top + 6;
                    scanBottom = frame.bottom;
                }
                scanLineY += 5;
                if (scanLineY >= frame.bottom) {
                    scanLineY = frame.top + 6;
                }
                // The fallback laser is a 6px bar inset 5px on each side, drawn in the corner
                // color still set on the paint.
                canvas.drawRect(frame.left + 5, scanLineY - 6, frame.right - 5, scanLineY, paint);
            }
            paint.setColor(labelColor);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create("System", Typeface.NORMAL));
            // The baseline sits hintMarginDp dp below the frame, e.g. 30dp at density 2 is 60px.
            // The x position is the canvas center because the alignment is CENTER.
            canvas.drawText(hintText,
                    width / 2,
                    frame.bottom + hintMarginDp * density,
                    paint);
            // Only the frame area is invalidated, every 10ms. Each onDraw in this branch schedules
            // the next one, which keeps the laser moving.
            postInvalidateDelayed(10, frame.left, frame.top,
                    frame.right, frame.bottom);
        }
    }


    public void clearResultBitmap() {
        resultBitmap = null;
        // After this, onDraw takes the corner-and-laser branch again, which restarts the 10ms
        // redraw loop.
        invalidate();
    }

    public void addResultPoint(ResultPoint point) {
        resultPoints.add(point);
    }
}
