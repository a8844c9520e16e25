/*
 * Exercises the main screen through its drawer and back button. It covers the home grid, the
 * random and new sets, the share, rate and more links with their web fallback, the order of back
 * presses, the storage permission result, and the interstitial that delays the viewer. Most tests
 * start through TestSupport.main, so getNextStartedActivity sees only what the test itself
 * triggers. The permission test builds the activity directly, so the start-up request is still
 * recorded.
 */
package com.meltevia.aovwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static int backStack(MainActivity main) {
        return main.getSupportFragmentManager().getBackStackEntryCount();
    }

    private static void showFragment(MainActivity main) {
        // The fragment goes on the back stack, but the commit runs only when the main looper
        // idles, hence the idle before counting.
        main.showFragment(new Fragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backStack(main));
    }

    @Test
    public void gridShowsTheBuiltInWallpapersThreeToARow() {
        MainActivity main = TestSupport.main();
        RecyclerView grid = TestSupport.grid(main);
        // The home set has 110 cells; a tap later sends AppConfig.getImagePaths as the list.
        assertEquals(110, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        TestSupport.idleUntil(() -> TestSupport.loadedThumbnails(grid) == grid.getChildCount());
        // Cells 0 and 2 share a row and cell 3 starts the next, which shows three columns as laid
        // out, not just the span count.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
    }

    @Test
    public void randomAndNewSwitchSetsAfterPoppingAnAddedFragment() {
        MainActivity main = TestSupport.main();
        showFragment(main);
        TestSupport.select(main, R.id.nav_random);
        // Choosing a drawer set first pops the fragment that was added over the grid.
        assertEquals(0, backStack(main));
        // The random set has 57 entries, against 110 for the new set.
        assertEquals(57, TestSupport.grid(main).getAdapter().getItemCount());

        // every screen added over the grid goes, not just the last
        showFragment(main);
        main.showFragment(new Fragment());
        // Two fragments are on the stack here, and the selection must pop both, back to zero.
        TestSupport.select(main, R.id.nav_newhair);
        assertEquals(0, backStack(main));
        assertEquals(110, TestSupport.grid(main).getAdapter().getItemCount());
    }

    @Test
    public void shareRateAndMoreOpenTheirPages() {
        MainActivity main = TestSupport.main();
        ShadowActivity shadow = shadowOf(main);
        // The store-page suffix that the share text, the market link and the web fallback all end
        // with.
        String details = "details?id=" + main.getPackageName();

        TestSupport.select(main, R.id.nav_share);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/" + details));

        TestSupport.select(main, R.id.nav_rate);
        // Robolectric does not check by default that an intent can be resolved, so the market URI
        // is started as it is.
        assertEquals(Uri.parse("market://" + details), shadow.getNextStartedActivity().getData());

        TestSupport.select(main, R.id.nav_more);
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getData().toString().contains("/store/apps/developer?id="));

        // without a store app the market link can't open, and the web page opens instead
        Uri web = Uri.parse("https://play.google.com/store/apps/" + details);
        // From here, intents that nothing resolves fail as they would on a device without a store
        // app. Only the web URI registered below can open, so the rate item must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        TestSupport.select(main, R.id.nav_rate);
        assertEquals(web, shadow.getNextStartedActivity().getData());

    }

    @Test
    public void backPopsTheFragmentThenClosesTheDrawerThenLeaves() {
        MainActivity main = TestSupport.main();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        showFragment(main);
        // Opened without animation, so it counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // The first back pops the fragment and leaves the drawer open.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, backStack(main));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        main.onBackPressed();
        // the drawer slides shut as frames are drawn; Robolectric draws none, so scroll it here
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer uses up that back press without finishing.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // With no fragment and no open drawer, back finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void storagePermissionIsRequestedAndItsAnswerSetsTheFlag() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Asking for the permission does not set the flag by itself.
        assertFalse(AppConfig.permissionGranted);

        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(AppConfig.permissionGranted);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(AppConfig.permissionGranted);
        AppConfig.permissionGranted = true;
        // An empty result array, as when the request is cancelled, clears the flag even though it
        // was true before.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertFalse(AppConfig.permissionGranted);
    }

    @Test
    public void tapOpensTheViewerOnceAfterTheLoadedInterstitial() {
        MainActivity main = TestSupport.main();
        RecyclerView grid = TestSupport.grid(main);
        // Cell 4 must be laid out before it can be tapped.
        TestSupport.idleUntil(() -> grid.getChildCount() > 4);

        // the interstitial loaded with the screen: it shows, and the viewer waits for its close
        grid.getChildAt(4).performClick();
        // The tap shows the interstitial instead of starting the viewer.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Idling lets the ad close, and its close starts the viewer.
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(AppConfig.getImagePaths(), viewer.getStringArrayListExtra("listdata"));
        // pos is the tapped cell's position in the list.
        assertEquals(4, viewer.getIntExtra("pos", -1));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling again starts nothing more, so the viewer opens once per tap.
        assertNull(shadowOf(main).getNextStartedActivity());

        // no interstitial is loaded any more: the next tap opens at once
        grid.getChildAt(1).performClick();
        // The single interstitial is used up, so the tap starts the viewer directly.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("pos", -1));
    }
}
