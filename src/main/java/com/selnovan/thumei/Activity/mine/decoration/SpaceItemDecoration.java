package com.selnovan.thumei.Activity.mine.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int itemCount;

    public SpaceItemDecoration(int itemCount){
        this.itemCount = itemCount;
    }

    /**
     * Adds a 16 px right gap to every item except the one at adapter position itemCount - 1. For
     * example, with itemCount 3, position 2 gets 0.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        outRect.right = 16;
        if (position == itemCount - 1){
            outRect.right = 0;
        }
    }
}
