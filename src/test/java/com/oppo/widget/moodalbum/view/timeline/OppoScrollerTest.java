/*
 * Checks the scroller's list scroll and fling under Robolectric's main looper. Each step advances
 * the looper clock and then has the scroller recompute. The tests then read its position, velocity
 * and finished state.
 */
package com.oppo.widget.moodalbum.view.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OppoScrollerTest {
    private final OppoScroller mScroller = new OppoScroller(RuntimeEnvironment.getApplication());

    /**
     * Moves the main looper's clock forward by millis, then has the scroller recompute, so
     * getCurrY and getCurrVY reflect the new time.
     */
    private void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        mScroller.computeScrollOffset();
    }

    // from the caller's first step: 300 px in 1 s, at 600 px/s slowing to a stop
    @Test
    public void listScrollCoversDyOverItsDurationSlowingDown() {
        mScroller.startScrollList(0, 100, 0, 300, 1000);
        after(200);
        mScroller.setCount(1);
        assertEquals(600, mScroller.getCurrVY());
        // The asserts fit a velocity falling linearly from 600 to 0 over 1000 ms. At 500 ms v =
        // 300 and the distance is 600·0.5 − 300·0.25 = 225, so y = 325. At 1000 ms the distance is
        // 300, so y = 400.
        after(500);
        assertEquals(100 + 225, mScroller.getCurrY());
        assertEquals(300, mScroller.getCurrVY());
        after(500);
        assertEquals(400, mScroller.getCurrY());
        assertTrue(mScroller.isFinished());
        assertEquals(0, mScroller.getCurrVY());
    }

    @Test
    public void flingVelocityKeepsTheSignOfItsDirection() {
        mScroller.fling(0, 5000, 0, -2000, 0, 0, 0, Integer.MAX_VALUE);
        after(100);
        int up = mScroller.getCurrVY();
        assertTrue(String.valueOf(up), up < 0 && up > -2000);
        mScroller.fling(0, 0, 0, 2000, 0, 0, 0, Integer.MAX_VALUE);
        after(100);
        int down = mScroller.getCurrVY();
        assertTrue(String.valueOf(down), down > 0 && down < 2000);
    }
}
