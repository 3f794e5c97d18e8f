/*
 * Sets item spacing for the home list. Position 0 gets 16 below it. Type 42587 cells get 16-unit
 * side insets in one of two patterns, chosen by how many type 12588 rows come before them. Other
 * rows get no offsets.
 */
package com.selnovan.thumei.Activity.newhomepage.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Each view-type 12588 row flips the side: a 42587 cell takes the left or right pattern by the
 * number of 12588 rows before it, whatever order getItemOffsets is called in.
 */
public class AlternatingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean alternateSide = false;
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        //第0个item下方留出间距
        if (position == 0) {
            outRect.bottom = 16;
        }else if (adapter.getItemViewType(position) == 12588){
            alternateSide = !alternateSide;
        }else if (adapter.getItemViewType(position) == 42587){
            alternateSide = false;
            // Recounts from position 1 up to the cell, so earlier flips of the field have no
            // effect. Example: a 12588 row at 1 and 42587 cells at 2 and 3 give one flip and the
            // right pattern, so 2 gets left 16 and 3 gets left and right 16.
            for (int i = 1; i < position; i++) {
                if (adapter.getItemViewType(i) == 12588) {
                    alternateSide = !alternateSide;
                }
            }
            if (alternateSide){
                applyRightOffsets(position,outRect);
            }else {
                applyLeftOffsets(position,outRect);
            }
        }
    }

    /**
     * In the left pattern, even positions get 16 on both sides and odd positions get 16 only on
     * the left; the right pattern swaps the parities.
     */
    private void applyLeftOffsets(int position, Rect outRect) {
        if (position%2 == 0) {
            outRect.right = 16;
            outRect.left = 16;
        }else {
            outRect.left = 16;
        }
    }

    private void applyRightOffsets(int position, Rect outRect) {
        if (position % 2 == 0) {
            outRect.left = 16;
        } else {
            outRect.right = 16;
            outRect.left = 16;
        }
    }
}
