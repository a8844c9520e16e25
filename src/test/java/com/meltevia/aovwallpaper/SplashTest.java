/*
 * Checks that the splash screen shows the app name, then opens the main screen after three seconds
 * of looper time and finishes. It also checks that pausing before then cancels that start. The
 * first test then builds the main screen from the started intent and waits for three thumbnails.
 */
package com.meltevia.aovwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensMainAfterThreeSecondsAndFinishes() {
        // Glide is reset here because this test waits on main's thumbnails without going through
        // TestSupport.main, which would otherwise do it.
        TestSupport.freshGlide();
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        assertEquals(splash.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText());

        // At 2.9 s nothing has started; 0.2 s more crosses three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        TestSupport.idleUntil(() -> TestSupport.loadedThumbnails(TestSupport.grid(main)) >= 3);
    }

    @Test
    public void pausedBeforeThreeSecondsStartsNothing() {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Pausing at 1 s must cancel the pending start: ten seconds later there is still no
        // intent, and the splash is not finishing.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
    }
}
