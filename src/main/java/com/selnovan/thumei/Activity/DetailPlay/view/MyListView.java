/*
 * A ListView that measures itself tall enough to lay out every row instead of scrolling
 * internally, so it can sit inside a scrolling parent; it also declares the support-library
 * NestedScrollingChild interface.
 */
package com.selnovan.thumei.Activity.DetailPlay.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView implements NestedScrollingChild
{
    public MyListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyListView(Context context)
    {
        super(context);
    }


    /**
     * 重写该方法，达到使ListView适应ScrollView的效果
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The second call below overrides this pass. Integer.MAX_VALUE >> 2 is used because a
        // MeasureSpec keeps its mode in the top two bits, so the size must fit in the remaining
        // 30.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 高度使用极大的AT_MOST值，使列表展开显示全部条目
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
