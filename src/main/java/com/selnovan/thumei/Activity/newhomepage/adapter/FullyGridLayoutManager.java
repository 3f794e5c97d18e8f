package com.selnovan.thumei.Activity.newhomepage.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 根据子item尺寸自适应大小的GridLayoutManager
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    private int[] childSize = new int[2];
    /**
     * Creates a vertical GridLayoutManager
     *
     * @param context Current context, will be used to access resources.
     * @param spanCount The number of columns in the grid
     */
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Creates a GridLayoutManager with the given orientation and layout direction.
     *
     * @param context Current context, will be used to access resources.
     * @param spanCount The number of columns in the grid
     */
    public FullyGridLayoutManager(Context context, int spanCount,int orientation, boolean reverseLayout) {
        super(context, spanCount,orientation,reverseLayout);
    }

    /**
     * The size is summed along the scroll axis, adding the size of the first item of each row
     * (vertical) or column (horizontal). The cross axis takes item 0's size. For example, vertical,
     * span 3, 7 items: rows start at i = 0, 3 and 6, so height adds the heights of those three.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int span = getSpanCount();
        for (int i = 0; i < count; i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                    i, View.MeasureSpec
                            .UNSPECIFIED), childSize);
            // 纵向滚动
            if (getOrientation() == VERTICAL) {
                if (i % span == 0) {
                    height = height + childSize[1];
                }
                if (i == 0) {
                    width = childSize[0];
                }
                // 横向滚动
            } else {
                if (i % span == 0) {
                    width = width + childSize[0];
                }
                if (i == 0) {
                    height = childSize[1];
                }
            }
        }
        // Only EXACTLY replaces the computed size. AT_MOST and UNSPECIFIED keep the sum, even when
        // it is larger than the given size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

// 测量childView的宽高（含外边距），并保存到childSize中

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] childSize) {
        // Positions past getItemCount leave childSize unchanged, so the caller reuses the previous
        // values.
        if (position < getItemCount()) {
            try {
                View child = recycler.getViewForPosition(position);
                if (child!=null){
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(),
                            p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                    child.measure(childWidthSpec,childHeightSpec);
                    childSize[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    childSize[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    // Hands the measured view back so the recycler can reuse it during layout.
                    recycler.recycleView(child);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
