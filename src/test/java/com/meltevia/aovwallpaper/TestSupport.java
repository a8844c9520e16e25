/*
 * Helpers shared by the Robolectric tests: starting screens with a fresh Glide, choosing drawer
 * items, counting loaded thumbnails and waiting. idleUntil alternates idling the main looper with
 * short real sleeps, so work on real threads can post its results, and stops once the condition
 * holds.
 */
package com.meltevia.aovwallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Waits shared by the tests: Glide, the Firebase client and tasks post to the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds, failing after 20 s. */
    static void idleUntil(BooleanSupplier condition) {
        // A wall-clock deadline rather than looper time, because the work being waited on runs on
        // real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 20 s");
            }
            // Runs everything already posted; the sleep then gives worker threads time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure, since callers cannot declare a checked
                // exception in a lambda wait.
                throw new AssertionError(e);
            }
        }
    }

    /** How many cells of the grid show a loaded thumbnail. */
    static int loadedThumbnails(RecyclerView grid) {
        int loaded = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.rowIcon);
            // Any drawable counts, even one that still sits under a visible progress bar;
            // OnlineFragmentTest.colours is stricter.
            if (icon.getDrawable() != null) {
                loaded++;
            }
        }
        return loaded;
    }

    static RecyclerView grid(Activity activity) {
        // The id of the main and favourites grids; a screen that inflates a list with another id
        // returns null here.
        return (RecyclerView) activity.findViewById(R.id.imagelist);
    }

    /**
     * Drops Glide's singleton and its application-wide request manager, so that a test does not
     * wait on loads that the previous test left running: their answers were posted to a main
     * looper that Robolectric has since reset.
     */
    static void freshGlide() {
        try {
            Field glide = Glide.class.getDeclaredField("glide");
            glide.setAccessible(true);
            // Clearing the static field makes the next Glide.get build a new singleton.
            glide.set(null, null);
            Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
            manager.setAccessible(true);
            // The retriever is a singleton that outlives the Glide instance, so its cached
            // application manager is cleared separately.
            manager.set(RequestManagerRetriever.get(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the main screen, dropping the permission request that it starts with. */
    static MainActivity main() {
        freshGlide();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the start that the permission request records, so the tests see only the
        // activities they cause.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Picks the drawer item, as a tap on it does. */
    static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // A drawer action can commit fragments or post work, and the idle completes it before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the viewer as the grids do, on the list at the position. */
    static ActivityController<ViewImageActivity> viewer(ArrayList<String> list, int position) {
        freshGlide();
        // The same extras the grids send: listdata for the URL list and pos for the page to open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putStringArrayListExtra("listdata", list).putExtra("pos", position);
        return Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
    }
}
