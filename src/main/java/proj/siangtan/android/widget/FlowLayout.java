/*
 * onMeasure and onLayout share one row-walking routine, placeChildren, so the measured height and
 * the laid-out positions come from the same wrapping rule. onMeasure first measures every child
 * with the parent's specs, because the walk reads measured sizes. onLayout replays the walk with
 * layout switched on, so it relies on a measure pass having run at that width.
 */
package proj.siangtan.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children left to right at their measured sizes and starts a new row when the next
 * child does not fit the width. Its height is that of its rows.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is the spec's size whatever its mode, while resolveSize turns the rows' total
        // into the height: spec size for EXACTLY, the smaller of the two for AT_MOST, the total
        // for UNSPECIFIED.
        setMeasuredDimension(width, resolveSize(placeChildren(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed relative to this view, so only the width right minus left is used
        // and left and top are not added.
        placeChildren(right - left, true);
    }

    /**
     * Walks the children row by row, laying them out when asked, and returns the rows' height.
     */
    private int placeChildren(int width, boolean layout) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The x > 0 test keeps a child wider than the whole width at x 0 on its own row
            // instead of opening an empty row. With width 100 and three 40-wide children, the
            // third sees 80 + 40 > 100 and wraps.
            if (x > 0 && x + childWidth > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + childWidth, y + childHeight);
            }
            x += childWidth;
            // Each row is as tall as its tallest child, so shorter children sit top-aligned and
            // the next row starts below the tallest.
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // Adds the last row, which is never closed by a wrap; with no children this is 0.
        return y + rowHeight;
    }
}
