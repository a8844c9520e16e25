/*
 * Robolectric tests of the zoom overlay in ViewImageActivity. zoomedViewer opens the viewer
 * through TestSupport with AppConfig.getKidsImagePaths() and argument 2. It waits for the pager to
 * lay out a page, clicks that page's imgcategory view, and waits until rlviewzoom is visible. One
 * test checks that the overlay's TouchImageView holds the full bitmap and that txtdone hides the
 * overlay again. The other feeds hand-built MotionEvents, a two-finger spread and then a
 * one-finger drag, and compares the image matrix values before and after each gesture.
 */
package com.meltevia.aovwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.meltevia.aovwallpaper.utils.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomTest {

    private static ViewImageActivity zoomedViewer() {
        ViewImageActivity viewer = TestSupport.viewer(AppConfig.getKidsImagePaths(), 2).get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // Pages are added and laid out only after the activity starts, so without this wait
        // currentPage would return null and the click would throw.
        TestSupport.idleUntil(() -> currentPage(pager) != null);
        currentPage(pager).findViewById(R.id.imgcategory).performClick();
        View overlay = viewer.findViewById(R.id.rlviewzoom);
        // Later lookups of imgzoom rely on the overlay being shown, so the helper returns only
        // once it is visible.
        TestSupport.idleUntil(() -> overlay.getVisibility() == View.VISIBLE);
        return viewer;
    }

    /**
     * ViewPager keeps neighbouring pages as children too, so the shown page is the one whose left
     * edge equals the pager's scroll offset. For example, with scrollX 960 the page at left 960 is
     * picked and pages at 480 or 1440 are not. A width of 0 marks a page that is not laid out yet.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        // Null means no laid-out page sits at the scroll offset yet; idleUntil keeps polling on
        // that.
        return null;
    }

    @Test
    public void tapOnPageShowsItsBitmapAndDoneHidesIt() {
        ViewImageActivity viewer = zoomedViewer();
        TouchImageView zoom = (TouchImageView) viewer.findViewById(R.id.imgzoom);
        // kids/p3.png is 90 x 160: the full bitmap, not a thumbnail
        BitmapDrawable shown = (BitmapDrawable) zoom.getDrawable();
        assertEquals(90, shown.getBitmap().getWidth());
        assertEquals(160, shown.getBitmap().getHeight());

        viewer.findViewById(R.id.txtdone).performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.rlviewzoom).getVisibility());
    }

    /**
     * xy holds one x,y pair per pointer, and pointer ids run 0, 1, … in that order. An odd
     * trailing value is dropped by the integer division. All events of a gesture share the given
     * down time, and the event time is now. The trailing arguments are metaState, buttonState, x
     * and y precision, deviceId, edgeFlags, source and flags.
     */
    private static MotionEvent event(long down, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties,
                coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void spreadEnlargesAndDragThenMoves() {
        TouchImageView zoom = (TouchImageView) zoomedViewer().findViewById(R.id.imgzoom);
        // The fitted matrix is the baseline, because its scale depends on the view's size and so
        // has no fixed expected value.
        float[] fitted = new float[9];
        zoom.getImageMatrix().getValues(fitted);

        long down = SystemClock.uptimeMillis();
        // The pointer index 1 is encoded in the action bits, so these actions name the second
        // finger.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // a spread from 200 px apart to 500, beyond the platform's minimum span for scaling
        zoom.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 60, 200));
        zoom.onTouchEvent(event(down, secondDown, 60, 200, 260, 200));
        // Each step moves each finger 30 px outward, so step 5 reaches x -90 and 410, a span of
        // 500.
        for (int step = 1; step <= 5; step++) {
            zoom.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 60 - 30 * step, 200, 260 + 30 * step, 200));
        }
        // The second finger lifts first at its final position, ending the two-finger gesture
        // before the last finger goes up.
        zoom.onTouchEvent(event(down, secondUp, -90, 200, 410, 200));
        zoom.onTouchEvent(event(down, MotionEvent.ACTION_UP, -90, 200));
        float[] zoomed = new float[9];
        zoom.getImageMatrix().getValues(zoomed);
        // The span grows by a ratio of 500 / 200 = 2.5, and the test only asks for more than 1.5
        // times the fitted scale.
        assertTrue(zoomed[Matrix.MSCALE_X] > 1.5 * fitted[Matrix.MSCALE_X]);

        // A new down time starts a separate gesture rather than continuing the spread.
        long drag = SystemClock.uptimeMillis();
        zoom.onTouchEvent(event(drag, MotionEvent.ACTION_DOWN, 100, 100));
        zoom.onTouchEvent(event(drag, MotionEvent.ACTION_MOVE, 130, 150));
        zoom.onTouchEvent(event(drag, MotionEvent.ACTION_UP, 130, 150));
        float[] moved = new float[9];
        zoom.getImageMatrix().getValues(moved);
        // The drag from (100, 100) to (130, 150) must shift the translation by exactly 30 and 50,
        // within 0.01.
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(zoomed[Matrix.MTRANS_Y] + 50, moved[Matrix.MTRANS_Y], 0.01);
    }
}
