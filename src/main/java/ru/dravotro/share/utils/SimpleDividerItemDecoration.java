/*
 * Reads the theme's listDivider drawable once in the constructor, then in onDrawOver sets its
 * bounds under each attached row and draws it. No item offsets are added, so each divider is drawn
 * over the top of the row below it.
 */
package ru.dravotro.share.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the platform's list divider below every row but the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public SimpleDividerItemDecoration(Context context) {
        // The attribute is resolved through the given context's theme, so the divider follows that
        // context's theme.
        divider = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider}).getDrawable(0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // getChildCount() counts attached views, not adapter items, so the last visible row gets
        // no divider even when more rows lie below it off screen.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // The divider spans the padded width and is as tall as its intrinsic height, starting
            // at the row's bottom edge; a drawable with intrinsic height -1 would get an empty
            // box.
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
