/*
 * Checks FlowLayout's wrapping with three 40-pixel-wide children, 10, 11 and 12 tall, in a width
 * of exactly 100. Two children fit on the first row (80), and the third would reach 120, so it
 * wraps.
 */
package proj.siangtan.android.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void childThatDoesNotFitStartsANewRow() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 3; i++) {
            // Fixed LayoutParams make measureChildren give each child exactly 40 by 10 + i.
            layout.addView(new View(layout.getContext()), new ViewGroup.LayoutParams(40, 10 + i));
        }
        // An UNSPECIFIED height spec lets resolveSize return the rows' own total.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());

        // The first row is as tall as its taller child, 11 rather than 10, and the second row is
        // 12.
        assertEquals(11 + 12, layout.getMeasuredHeight());
        assertEquals(40, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(1).getTop());
        assertEquals(0, layout.getChildAt(2).getLeft());
        // The wrapped child starts at x 0, and its top equals the first row's height, 11.
        assertEquals(11, layout.getChildAt(2).getTop());
    }
}
