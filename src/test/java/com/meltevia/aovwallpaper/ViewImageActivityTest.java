/*
 * Tests the viewer: the paging buttons and their lower bound, and saving and sharing, which depend
 * on AppConfig.permissionGranted. It also covers setting the wallpaper after a confirm dialog, the
 * one-time zoom tutorial, and the delayed interstitial. Each viewer opens on the built-in paths
 * through TestSupport.viewer. Saved and shared files go into a folder on external storage, which
 * the tests inspect directly.
 */
package com.meltevia.aovwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityTest {
    private static File folder() {
        // The folder the viewer writes into; the name has to match the app's exactly.
        return new File(Environment.getExternalStorageDirectory(), "OnePice HD Wallpaper");
    }

    private static ViewImageActivity viewer(int position) {
        return TestSupport.viewer(AppConfig.getImagePaths(), position).get();
    }

    private static int page(ViewImageActivity viewer) {
        return ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void pagerOpensAtPosAndButtonsMoveOnePage() {
        ViewImageActivity viewer = viewer(5);
        // pos 5 opens on page 5; next and previous then move by one page.
        assertEquals(5, page(viewer));
        viewer.findViewById(R.id.iconnext).performClick();
        assertEquals(6, page(viewer));
        viewer.findViewById(R.id.iconpre).performClick();
        viewer.findViewById(R.id.iconpre).performClick();
        assertEquals(4, page(viewer));

        ViewImageActivity first = viewer(0);
        first.findViewById(R.id.iconpre).performClick();
        // On page 0, previous stays at 0.
        assertEquals(0, page(first));
    }

    @Test
    public void saveWritesIndexesAndToastsOnlyWithPermission() {
        // Set explicitly because the flag is static and keeps whatever an earlier test left.
        AppConfig.permissionGranted = false;
        ViewImageActivity viewer = viewer(0);
        viewer.findViewById(R.id.imgsave).performClick();
        assertEquals("Permission is not granted", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.imgshare).performClick();
        assertEquals("Permission is not granted", ShadowToast.getTextOfLatestToast());
        // Idling first, so that any background write would already have landed before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Without permission, neither save nor share writes a file or starts anything.
        assertFalse(folder().exists());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        AppConfig.permissionGranted = true;
        viewer.findViewById(R.id.imgsave).performClick();
        // Saving finishes asynchronously, and the toast marks its end.
        TestSupport.idleUntil(() -> "Image saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = folder().listFiles();
        // Exactly one file, so the refused clicks above wrote nothing.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The last broadcast asks the media scanner to scan the saved file's URI.
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void shareWritesTheImageAndSendsIt() {
        AppConfig.permissionGranted = true;
        ViewImageActivity viewer = viewer(3);
        viewer.findViewById(R.id.imgshare).performClick();
        // Sharing writes the image first and then starts the chooser around the send intent.
        TestSupport.idleUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file URI pointing into the save folder at a non-empty file.
        assertEquals("file", stream.getScheme());
        File sent = new File(stream.getPath());
        assertEquals(folder(), sent.getParentFile());
        assertTrue(sent.length() > 0);
    }

    @Test
    public void setWallpaperAsksFirstAndOkSetsIt() {
        ViewImageActivity viewer = viewer(1);
        WallpaperManager wallpapers = WallpaperManager.getInstance(viewer);

        viewer.findViewById(R.id.setWallpaper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling leaves no system wallpaper set.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        viewer.findViewById(R.id.setWallpaper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wallpaper is set asynchronously, and the toast marks the end.
        TestSupport.idleUntil(() -> "Wallpaper set Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void tutorialShowsOnTheFirstVisitOnly() {
        ViewImageActivity first = viewer(0);
        View tutorial = first.findViewById(R.id.textzoomunderstand);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        // A tap on the tutorial hides it.
        assertEquals(View.GONE, tutorial.getVisibility());
        // A second viewer starts with it hidden, so the first visit is remembered beyond that
        // activity.
        assertEquals(View.GONE, viewer(0).findViewById(R.id.textzoomunderstand).getVisibility());
    }

    @Test
    public void interstitialIsRequestedBehindAWaitDialogAfterFiveSeconds() {
        // frames wait for the clock to move on, so that starting the viewer does not move it
        ShadowChoreographer.setPaused(true);
        viewer(0);
        // At 4.9 s there is no dialog yet; 0.2 s more passes five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the frame that lays out the wait dialog, then the ad's answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        // The wait dialog was created and already dismissed once the ad answered.
        assertFalse(wait.isShowing());

        // Forgets the recorded dialog, so the next check sees only what the second viewer does.
        ShadowDialog.reset();
        ActivityController<ViewImageActivity> paused = TestSupport.viewer(AppConfig.getImagePaths(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Pausing at 4 s, before the five seconds, cancels the request: there is still no dialog
        // 10 s later.
        paused.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
