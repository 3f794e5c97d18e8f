/*
 * Gives every item, the last included, a 16-unit gap on its right and leaves the other sides as
 * the super call set them.
 */
package com.selnovan.thumei.Activity.newhomepage.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //每个item右侧都留出间距
        outRect.right = 16;
    }
}
