/*
 * Stand-in for the Vega layout manager library, which is not served for the support library: a
 * plain vertical list. Items are stacked top to bottom at full width, scroll vertically, and
 * views that leave the screen are recycled.
 */
package com.stone.vega.library;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class VegaLayoutManager extends RecyclerView.LayoutManager {

    /**
     * The first visible item and how far its top sits above the top padding (zero or negative);
     * a new layout pass starts from here, so the scroll position survives data changes.
     */
    private int anchorPosition = 0;
    private int anchorOffset = 0;

    public VegaLayoutManager() {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lets a RecyclerView whose height wraps its content take the height of the laid-out items.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            anchorPosition = 0;
            anchorOffset = 0;
            return;
        }
        if (isHeightUnbounded()) {
            // With no height to fill, every item is laid out from the first one.
            anchorPosition = 0;
            anchorOffset = 0;
        } else if (anchorPosition >= state.getItemCount()) {
            anchorPosition = state.getItemCount() - 1;
            anchorOffset = 0;
        }
        detachAndScrapAttachedViews(recycler);
        int top = getPaddingTop() + anchorOffset;
        for (int position = anchorPosition; position < state.getItemCount() && top < bottomEdge(); position++) {
            top = addViewBelow(recycler, position, top);
        }
        if (getChildCount() == 0 || isHeightUnbounded()) {
            return;
        }
        // After items were removed the list may end above the bottom edge while earlier items
        // are scrolled away; pulling the content down fills that gap.
        int gap = bottomEdge() - childBottom(getChildAt(getChildCount() - 1));
        if (gap > 0) {
            scrollBy(-gap, recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        return scrollBy(dy, recycler, state);
    }

    /**
     * Adds the views that come into sight, moves all children by the distance that can really be
     * scrolled (never past the first item's top or the last item's bottom), then recycles the
     * views that left the screen. Returns the distance scrolled.
     */
    private int scrollBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled;
        if (dy > 0) {
            View last = getChildAt(getChildCount() - 1);
            int lastPosition = getPosition(last);
            int bottom = childBottom(last);
            while (bottom - dy < bottomEdge() && lastPosition < state.getItemCount() - 1) {
                lastPosition++;
                bottom = addViewBelow(recycler, lastPosition, bottom);
            }
            scrolled = Math.min(dy, Math.max(0, bottom - bottomEdge()));
        } else {
            View first = getChildAt(0);
            int firstPosition = getPosition(first);
            int top = childTop(first);
            while (top - dy > getPaddingTop() && firstPosition > 0) {
                firstPosition--;
                top = addViewAbove(recycler, firstPosition, top);
            }
            scrolled = Math.max(dy, Math.min(0, top - getPaddingTop()));
        }
        offsetChildrenVertical(-scrolled);
        recycleHiddenViews(recycler);
        View first = getChildAt(0);
        anchorPosition = getPosition(first);
        anchorOffset = childTop(first) - getPaddingTop();
        return scrolled;
    }

    /**
     * Lays the item out with its top at the given line and returns the line below it.
     */
    private int addViewBelow(RecyclerView.Recycler recycler, int position, int top) {
        View view = recycler.getViewForPosition(position);
        addView(view);
        int height = measure(view);
        layoutDecoratedWithMargins(view, getPaddingLeft(), top, getPaddingLeft() + outerWidth(view), top + height);
        return top + height;
    }

    /**
     * Lays the item out with its bottom at the given line and returns the line above it.
     */
    private int addViewAbove(RecyclerView.Recycler recycler, int position, int bottom) {
        View view = recycler.getViewForPosition(position);
        addView(view, 0);
        int height = measure(view);
        layoutDecoratedWithMargins(view, getPaddingLeft(), bottom - height, getPaddingLeft() + outerWidth(view), bottom);
        return bottom - height;
    }

    private void recycleHiddenViews(RecyclerView.Recycler recycler) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (childBottom(view) <= getPaddingTop() || childTop(view) >= bottomEdge()) {
                removeAndRecycleView(view, recycler);
            }
        }
    }

    /**
     * Measures the child and returns its height including decorations and margins.
     */
    private int measure(View view) {
        measureChildWithMargins(view, 0, 0);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    private int childTop(View view) {
        return getDecoratedTop(view) - ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin;
    }

    private int childBottom(View view) {
        return getDecoratedBottom(view) + ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;
    }

    private int bottomEdge() {
        if (isHeightUnbounded()) {
            return Integer.MAX_VALUE;
        }
        return getHeight() - getPaddingBottom();
    }

    /**
     * True while measuring with no height limit, e.g. inside a scroll view.
     */
    private boolean isHeightUnbounded() {
        return getHeightMode() == View.MeasureSpec.UNSPECIFIED;
    }
}
