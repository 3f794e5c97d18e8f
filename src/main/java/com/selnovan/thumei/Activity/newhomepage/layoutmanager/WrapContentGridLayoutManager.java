/*
 * A GridLayoutManager that logs every layout pass, swallows IndexOutOfBoundsException from that
 * pass instead of crashing, and turns off predictive item animations.
 */
package com.selnovan.thumei.Activity.newhomepage.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapContentGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // When the adapter's data and RecyclerView's record of it disagree, super throws
        // mid-layout. The exception is printed and logged with a data-inconsistency message, and
        // that pass ends where it failed.
        try {
            Log.w("diss", "onLayoutChildren");
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.w("diss", "数据不一致导致出错");
            Log.e("diss", "数据不一致导致出错");
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

}
