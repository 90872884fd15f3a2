/*
 * Puts a divider below every row of a RecyclerView. getItemOffsets reserves a gap under each row
 * as tall as the drawable's intrinsic height, and onDrawOver then paints the drawable into that
 * gap over the drawn rows, spanning the width inside the list's left and right padding.
 */
package com.alnenex.services.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a line under each row of a vertical RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    private DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    /**
     * The constructor is private, so this is the only way to attach one; the drawable is resolved
     * with the list's own context.
     */
    public static void decorate(RecyclerView recyclerView, int drawableRes) {
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(recyclerView.getContext(), drawableRes)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so a 40 px row with a 2 px divider takes 42 px.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // getBottom is in the list's coordinates, so a row ending at 120 with a 2 px divider
            // gets bounds 120 to 122; only attached children are drawn.
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
