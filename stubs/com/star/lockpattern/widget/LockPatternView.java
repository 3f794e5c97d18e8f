/*
 * Stand-in for the lock pattern widget (com.star.lockpattern), which no registry serves: a small
 * 3x3 grid view with only what the app calls. The grid fills the view: cell (row, column) has its
 * centre at ((column + 0.5) * width / 3, (row + 0.5) * height / 3) and is hit by a touch within a
 * third of the cell size from that centre.
 */
package com.star.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 pattern-drawing view in which touches add cells to an ordered pattern, and the listener
 * hears of the first cell and, on lift, gets a copy of the whole pattern. onTouchEvent clears any
 * earlier pattern on each new press, feeds every historical and current point of a move to addHit,
 * and repaints. addHit maps a point to a cell by integer division and accepts it only within a
 * third of the smaller cell side of its centre, and takes each cell at most once. onDraw draws the
 * joining lines, a trailing line to the finger while drawing, and rings (filled for chosen cells)
 * in the colour of the mode set by setPattern.
 */
public class LockPatternView extends View {

    /** One dot of the 3x3 grid; the same instance stands for the same dot. */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        /** 0..8, row by row. */
        public int getIndex() {
            return row * 3 + column;
        }
    }

    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    private static final int COLOR_IDLE = 0xffa5a5a5;
    private static final int COLOR_DEFAULT = 0xff3d9cf2;
    private static final int COLOR_ERROR = 0xfff4333c;

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    private boolean inProgress;
    private float touchX;
    private float touchY;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Shows the current pattern in the given mode. */
    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPatternDelayed(long delayMillis) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    public void cancelClearPattern() {
        removeCallbacks(clearRunnable);
    }

    private void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.DEFAULT;
        inProgress = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                inProgress = true;
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                addHit(event.getX(), event.getY());
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternComplete(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    /** Adds the cell under (x, y), if any and not yet in the pattern; the first one starts it. */
    private void addHit(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2 || selected[row][column]) {
            return;
        }
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        if (Math.hypot(x - centerX(column), y - centerY(row)) > radius) {
            return;
        }
        selected[row][column] = true;
        pattern.add(Cell.of(row, column));
        if (pattern.size() == 1 && listener != null) {
            listener.onPatternStart();
        }
    }

    private float centerX(int column) {
        return (column + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 9f;
        int color = displayMode == DisplayMode.ERROR ? COLOR_ERROR : COLOR_DEFAULT;

        paint.setStrokeWidth(radius / 8f);
        paint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(selected[row][column] ? color : COLOR_IDLE);
                canvas.drawCircle(centerX(column), centerY(row), radius, paint);
                if (selected[row][column]) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(column), centerY(row), radius / 3f, paint);
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
