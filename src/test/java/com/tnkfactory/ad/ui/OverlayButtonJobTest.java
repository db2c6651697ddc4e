/*
 * Robolectric tests that drag an OverlayButton by feeding touch events and advancing the paused
 * main looper. They check that the button follows the finger within its parent, that the
 * background shows while touched and is gone after release, and that a released position is read
 * back by a new button. They also check that a drop on the delete target hides the button and that
 * a short move counts as a click.
 */
package com.tnkfactory.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OverlayButtonJobTest {

    /**
     * JUnit makes a new test instance per test, so these views are fresh for each test but shared
     * by every button that place() builds within one test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final View background = new View(context);
    private final View target = new View(context);
    private final View targetOver = new View(context);

    // Parent 1000 x 2000, button 100 x 100 with margins 10, 20, 30, 40; delete target at (500, 1500).
    private OverlayButton place() {
        FrameLayout parent = new FrameLayout(context);
        OverlayButton button = new OverlayButton(context);
        button.setBackgroundView(background);
        button.setDeleteTargetView(target);
        button.setDeleteTargetOverView(targetOver);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.setMargins(10, 20, 30, 40);
        parent.addView(button, params);
        // Exact specs make the frame lay the button out at its margins, so each placed button
        // starts at X 10 and Y 20.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 2000);
        target.setX(500);
        target.setY(1500);
        return button;
    }

    private static void touch(View view, int action, float x, float y) {
        // The coordinates are local to the view receiving the event. idle(0) then runs whatever
        // the event posted for now.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle(0);
    }

    private static void idle(long ms) {
        // This advances Robolectric's main-looper clock by ms, running the tasks and animations
        // that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void dragMovesSavesAndRestoresWhileBackgroundFades() {
        OverlayButton button = place();
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        idle(1000);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertTrue(background.getAlpha() >= 1f);
        touch(button, MotionEvent.ACTION_MOVE, 400, 600);
        // Position is start plus finger offset from the down point: 10 + (400 − 100) = 310 and 20
        // + (600 − 100) = 520.
        assertEquals(310f, button.getX(), 0.01f);
        assertEquals(520f, button.getY(), 0.01f);
        touch(button, MotionEvent.ACTION_UP, 400, 600);
        idle(2000);
        assertEquals(View.GONE, background.getVisibility());
        OverlayButton restored = new OverlayButton(context);
        // The new button gets 300 ms to read back and apply the position saved on release.
        idle(300);
        assertEquals(310f, restored.getX(), 0.01f);
        assertEquals(520f, restored.getY(), 0.01f);
    }

    @Test
    public void dragIsClampedDeletedOnTargetAndShortMoveIsClick() {
        OverlayButton button = place();
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        touch(button, MotionEvent.ACTION_MOVE, -500, -500);
        assertEquals(10f, button.getX(), 0.01f);
        assertEquals(120f, button.getY(), 0.01f);
        touch(button, MotionEvent.ACTION_MOVE, 5000, 5000);
        // The upper bounds are 1000 − 100 − 30 = 870 and 2000 − 100 − 40 = 1860.
        assertEquals(870f, button.getX(), 0.01f);
        assertEquals(1860f, button.getY(), 0.01f);
        assertEquals(View.INVISIBLE, targetOver.getVisibility());
        // 10 + (590 − 100) = 500 and 20 + (1580 − 100) = 1500, the target's X and Y.
        touch(button, MotionEvent.ACTION_MOVE, 590, 1580);
        assertEquals(View.VISIBLE, targetOver.getVisibility());
        touch(button, MotionEvent.ACTION_UP, 590, 1580);
        assertEquals(View.GONE, button.getVisibility());

        // The first drag left targetOver visible on the shared view.
        targetOver.setVisibility(View.INVISIBLE);
        OverlayButton tapped = place();
        boolean[] clicked = {false};
        tapped.setOnClickListener(v -> clicked[0] = true);
        touch(tapped, MotionEvent.ACTION_DOWN, 100, 100);
        // A 9-pixel move in each axis still counts as a tap.
        touch(tapped, MotionEvent.ACTION_UP, 109, 91);
        assertTrue(clicked[0]);
        assertEquals(10f, tapped.getX(), 0.01f);
        // Neither the tap nor the drag that ended on the target left a saved X.
        assertFalse(context.getSharedPreferences("__cpp_sdk__", 0).contains("hover_pos_x"));
    }
}
