/*
 * Draws grid dividers of one color and thickness around RecyclerView items and reserves room for
 * them. onDraw runs drawHorizontal and then drawVertical over the children on screen. Each child
 * gets a line below it and to its right, plus a top line in the first row and a left line in the
 * first column, decided by the span count given to the constructor. getItemOffsets instead reads
 * the span count from the layout manager and uses isLastRow and isLastColumn to choose which right
 * and bottom insets to reserve.
 */
package com.games.sdk.base.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };
    private Paint dividerPaint;
    private int spanCount;
    /**
     * Line thickness in pixels; the constructor always replaces this default.
     */
    private int dividerSize = 1;

    public GridDividerDecoration(Context context, int spanSize, int color, int divideSize) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        dividerSize = divideSize;
        dividerPaint = new Paint();
        // The color argument is a color resource id, resolved here once, not a color value.
        dividerPaint.setColor(context.getResources().getColor(color));
        a.recycle();
        // Used only by the drawing methods and must be nonzero, since they divide by it.
        spanCount = spanSize;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /**
     * Returns -1 for any layout manager that is neither a GridLayoutManager nor a
     * StaggeredGridLayoutManager.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    /**
     * The index i counts children currently attached, not adapter positions. Each strip spans the
     * child plus its side margins plus dividerSize, so it also covers the spot where it crosses
     * the vertical line to its right.
     */
    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin
                    + dividerSize;

            int top;
            int bottom;
            // With spanCount 3, children 0, 1 and 2 form the first row and get an extra line along
            // their top edge as well as the usual one below.
            if (i / spanCount == 0) {
                top = child.getTop();
                bottom = top + dividerSize;
                if (dividerPaint != null) {
                    canvas.drawRect(left, top, right, bottom, dividerPaint);
                }

                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerSize;
            }
            else {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerSize;
            }
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * Draws a strip dividerSize wide along each child's full height, including its top and bottom
     * margins.
     */
    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            int left;
            int right;

            // With spanCount 3, children 0, 3 and 6 start a row and get an extra line on their
            // left edge as well as the usual one on the right.
            if (i % spanCount == 0) {
                left = child.getLeft();
                right = left + dividerSize;
                if (dividerPaint != null) {
                    canvas.drawRect(left, top, right, bottom, dividerPaint);
                }
                left = child.getRight() + params.rightMargin;
                right = left + dividerSize;
            }
            else {
                left = child.getRight() + params.rightMargin;
                right = left + dividerSize;
            }
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * A GridLayoutManager always yields false. For a vertical staggered grid, positions whose next
     * index is a multiple of the span count are last. With span 3 these are 2 and 5. For a
     * horizontal one, items past the last full group are last. With 10 items and span 3, only
     * position 9 is.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
            int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
            else {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            }
        }
        return false;
    }

    /**
     * The mirror of isLastColumn, with the two orientations swapped. A GridLayoutManager again
     * always yields false.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
            int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            }
            else {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Last-row items reserve only a right inset, last-column items only a bottom one, and all
     * others both. With a GridLayoutManager neither check holds, so every item reserves right and
     * bottom space. The adapter must be set, because its item count is read here.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();

        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, dividerSize, 0);
        }
        else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, 0, dividerSize);
        }
        else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }
    }

}
