/*
 * Robolectric tests for FocusManager's touch focus: a tap becomes a focus and metering area in
 * driver coordinates, the FocusIndicatorRotateLayout moves to the tap, the CameraListener is
 * called in order, the indicator's drawable follows the focus result, and everything resets one
 * second after focus ends. setUp builds the indicator layout in code, centres it in a 440 x 800
 * frame, lays the frame out, and then gives the manager the indicator, orientation 90, preview
 * size 400 x 800 and the 20 px offset. Tests that tap need that state in place. A bare manager
 * ignores taps.
 */
package com.oppo.widget.moodalbum.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oppo.widget.moodalbum.R;
import com.oppo.widget.moodalbum.view.FocusIndicatorRotateLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// A 400 x 800 preview shown at display orientation 90, 20 px in from the frame's left edge, with
// a 100 x 100 focus indicator.
@RunWith(RobolectricTestRunner.class)
public class FocusManagerTest {
    /**
     * The listener's calls in order, so tests can check that cancelAutoFocus comes before the next
     * setFocusParameters and autoFocus.
     */
    private final List<String> mCalls = new ArrayList<String>();
    private final FocusManager.CameraListener mListener = new FocusManager.CameraListener() {
        public void setFocusParameters() {
            mCalls.add("setFocusParameters");
        }

        public void autoFocus() {
            mCalls.add("autoFocus");
        }

        public void cancelAutoFocus() {
            mCalls.add("cancelAutoFocus");
        }
    };
    private FocusIndicatorRotateLayout mLayout;
    private View mIndicator;
    private FocusManager mManager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout frame = new FrameLayout(context);
        mLayout = new FocusIndicatorRotateLayout(context, null);
        mIndicator = new View(context);
        mIndicator.setId(R.id.focus_indicator);
        mLayout.addView(mIndicator, new FrameLayout.LayoutParams(100, 100));
        // The layout is built in code, not inflated, so onFinishInflate is run by hand once the
        // child with id focus_indicator is in place.
        ReflectionHelpers.callInstanceMethod(mLayout, "onFinishInflate");
        frame.addView(mLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // 440 = 20 + 400 + 20: the 400 px preview with 20 px on each side, matching the offset
        // given to adjustLocationInPreview.
        frame.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 440, 800);
        mManager = new FocusManager(mListener, false);
        mManager.setFocusAreaIndicator(mLayout);
        mManager.setDisplayOrientation(90);
        mManager.setPreviewSize(400, 800);
        // This offset is added to the indicator's left margin; the corner tap expects 20 + 300.
        mManager.adjustLocationInPreview(20, 0);
    }

    /**
     * Asks for the driver area of a 100 x 100 px tap at scale 1 on the 400 x 800 preview.
     */
    private Rect tapArea(int x, int y) {
        Rect rect = new Rect();
        mManager.calculateTapArea(100, 100, 1f, x, y, 400, 800, rect);
        return rect;
    }

    private FrameLayout.LayoutParams indicatorPlace() {
        return (FrameLayout.LayoutParams) mLayout.getLayoutParams();
    }

    /**
     * The failure message is the expected drawable's entry name. Drawables are compared by
     * constant state, since each getDrawable call makes a new object.
     */
    private void assertShows(int drawable) {
        Drawable background = mIndicator.getBackground();
        assertNotNull("no indicator drawable", background);
        assertEquals(mIndicator.getResources().getResourceEntryName(drawable),
                mIndicator.getContext().getDrawable(drawable).getConstantState(),
                background.getConstantState());
    }

    // in driver coordinates (-1000..1000), the area is moved inside the preview at its edges
    @Test
    public void tapAreaIsClampedInsideThePreview() {
        // At 90 degrees the 800 px height spans the driver's x range and the 400 px width its y
        // range. So a 100 px square is 100 / 800 * 2000 = 250 units across and 100 / 400 * 2000 =
        // 500 units down, as the centre tap shows. At the corners the area is pushed fully inside
        // the -1000..1000 square.
        assertEquals(new Rect(-1000, 500, -750, 1000), tapArea(10, 10));
        assertEquals(new Rect(750, -1000, 1000, -500), tapArea(395, 795));
        assertEquals(new Rect(-125, -250, 125, 250), tapArea(200, 400));
    }

    // the indicator goes where the tap was, inside the preview, and back to the centre a second
    // after the focus ends
    @Test
    public void tapMovesTheIndicatorThereAndFocusesUntilReset() {
        // The 100 px indicator is kept inside the preview: left 400 - 100 = 300 plus the 20 px
        // offset, top 800 - 100 = 700. Gravity goes to -1 so the margins place it. The focus and
        // metering areas both equal the corner tap area.
        mManager.onSingleTapUp(395, 795);
        assertEquals(20 + 300, indicatorPlace().leftMargin);
        assertEquals(700, indicatorPlace().topMargin);
        assertEquals(-1, indicatorPlace().gravity);
        assertEquals(new Rect(750, -1000, 1000, -500), mManager.getFocusAreas().get(0).rect);
        assertEquals(new Rect(750, -1000, 1000, -500), mManager.getMeteringAreas().get(0).rect);
        assertEquals(List.of("setFocusParameters", "autoFocus"), mCalls);
        assertShows(R.drawable.ic_focus_focusing);
        // a second tap cancels the running focus first
        mManager.onSingleTapUp(5, 5);
        // Tap (5,5) is clamped to margin 0, plus the 20 px offset.
        assertEquals(20, indicatorPlace().leftMargin);
        assertEquals(0, indicatorPlace().topMargin);
        assertEquals(List.of("setFocusParameters", "autoFocus", "cancelAutoFocus",
                "setFocusParameters", "autoFocus"), mCalls);
        // A successful focus schedules the reset one second on. At 999 ms the areas are still set;
        // at 1000 ms they are cleared, cancelAutoFocus is the last call, and the indicator is
        // centred with zero margins.
        mManager.onAutoFocus(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNotNull(mManager.getFocusAreas());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(mManager.getFocusAreas());
        assertNull(mManager.getMeteringAreas());
        assertEquals("cancelAutoFocus", mCalls.get(mCalls.size() - 1));
        assertEquals(Gravity.CENTER, indicatorPlace().gravity);
        assertEquals(0, indicatorPlace().leftMargin);
        assertEquals(0, indicatorPlace().topMargin);
    }

    @Test
    public void focusEndsInSuccessOrFailure() {
        // Each tap starts a focus; success shows the focused drawable and failure the failed one.
        mManager.onSingleTapUp(200, 400);
        mManager.onAutoFocus(true);
        assertShows(R.drawable.ic_focus_focused);
        mManager.onSingleTapUp(200, 400);
        mManager.onAutoFocus(false);
        assertShows(R.drawable.ic_focus_failed);
    }

    // continuous focus shows on the indicator only while no touch focus runs
    @Test
    public void focusMovingShowsOnlyWhileIdle() {
        // With no touch focus running, continuous focus moving shows focusing and stopping shows
        // focused. After a tap starts a touch focus, a stop event leaves the focusing drawable in
        // place.
        mManager.onAutoFocusMoving(true, true);
        assertShows(R.drawable.ic_focus_focusing);
        mManager.onAutoFocusMoving(false, true);
        assertShows(R.drawable.ic_focus_focused);
        mManager.onSingleTapUp(200, 400);
        mManager.onAutoFocusMoving(false, true);
        assertShows(R.drawable.ic_focus_focusing);
    }

    @Test
    public void tapBeforeThePreviewSizeIsKnownIsIgnored() {
        // A new manager with the indicator but no preview size or orientation ignores the tap: the
        // listener gets no calls and no focus area is set.
        FocusManager manager = new FocusManager(mListener, false);
        manager.setFocusAreaIndicator(mLayout);
        manager.onSingleTapUp(200, 400);
        assertTrue(mCalls.isEmpty());
        assertNull(manager.getFocusAreas());
    }
}
