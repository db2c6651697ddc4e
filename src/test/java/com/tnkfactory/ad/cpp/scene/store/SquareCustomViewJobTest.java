/*
 * Checks that SquareCustomView measures to a square whose side comes from, in order: an exact
 * non-zero width, else an exact height, else the smaller of the two bounds.
 */
package com.tnkfactory.ad.cpp.scene.store;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquareCustomViewJobTest {

    @Test
    public void measuresSquareByExactWidthThenExactHeightThenSmaller() {
        // {width mode, width, height mode, height, side}
        int[][] cases = {{EXACTLY, 200, EXACTLY, 400, 200}, {AT_MOST, 500, EXACTLY, 300, 300},
                {EXACTLY, 0, EXACTLY, 300, 300}, {AT_MOST, 300, AT_MOST, 500, 300}, {AT_MOST, 500, AT_MOST, 300, 300}};
        // For example, {AT_MOST 500, EXACTLY 300} gives 300 because the height is exact, while
        // {EXACTLY 0, EXACTLY 300} shows that a zero exact width falls through to the height.
        for (int[] c : cases) {
            SquareCustomView view = new SquareCustomView(RuntimeEnvironment.getApplication());
            view.measure(makeMeasureSpec(c[1], c[0]), makeMeasureSpec(c[3], c[2]));
            // Comparing "WxH" strings makes a failure show both measured sides.
            assertEquals(c[4] + "x" + c[4], view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
        }
    }
}
