/*
 * Checks that the viewer's heart button adds and removes the current page's URL in FavouriteStore
 * and that its icon follows the pager. It also checks that the favourites screen lists the stored
 * URLs, opens the viewer after the interstitial with its own list, and drops an image that was
 * unfavourited in the viewer once reopened. Every assertion reads a new FavouriteStore, so it
 * checks what was persisted.
 */
package com.meltevia.aovwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.meltevia.aovwallpaper.utils.FavouriteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * The first three built-in paths; favourites are stored as exactly these strings.
     */
    private static final ArrayList<String> IMAGES = new ArrayList<>(AppConfig.getImagePaths().subList(0, 3));

    private static int heartIcon(ViewImageActivity viewer) {
        ImageView heart = (ImageView) viewer.findViewById(R.id.favourite);
        // The resource id that the heart's drawable was created from, which tells the favorite and
        // unfavourite icons apart.
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void heartInViewerTogglesThePageAndFollowsThePager() {
        ViewImageActivity viewer = TestSupport.viewer(IMAGES, 0).get();
        View heart = viewer.findViewById(R.id.favourite);

        heart.performClick();
        assertEquals(R.drawable.favorite, heartIcon(viewer));
        // The click on page 0 stored only the first image.
        assertEquals(IMAGES.subList(0, 1), new FavouriteStore(viewer).getFavourites());

        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(R.drawable.unfavourite, heartIcon(viewer));
        heart.performClick();
        // The order is insertion order: page 0, then page 1.
        assertEquals(IMAGES.subList(0, 2), new FavouriteStore(viewer).getFavourites());

        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals(R.drawable.favorite, heartIcon(viewer));
        heart.performClick();
        assertEquals(R.drawable.unfavourite, heartIcon(viewer));
        // Unfavouriting page 0 leaves only page 1's URL.
        assertEquals(IMAGES.subList(1, 2), new FavouriteStore(viewer).getFavourites());
    }

    @Test
    public void favouritesScreenListsOpensAndForgetsRemovedOnes() {
        FavouriteStore store = new FavouriteStore(RuntimeEnvironment.getApplication());
        // The third image is added first, so the stored list is [image 2, image 0], and the viewer
        // intent must carry it in that order.
        store.addFavourite(IMAGES.get(2));
        store.addFavourite(IMAGES.get(0));

        MainActivity main = TestSupport.main();
        TestSupport.select(main, R.id.nav_fav);
        Intent opened = shadowOf(main).getNextStartedActivity();
        FavouriteActivity favourites =
                Robolectric.buildActivity(FavouriteActivity.class, opened).setup().get();
        RecyclerView grid = TestSupport.grid(favourites);
        // Waits until both cells show a thumbnail; a loaded cell then hides its progress bar.
        TestSupport.idleUntil(() -> TestSupport.loadedThumbnails(grid) == 2);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.progressBar).getVisibility());

        // the interstitial that loaded with the screen shows first; the viewer opens once it closes
        grid.getChildAt(1).performClick();
        TestSupport.idleUntil(() -> shadowOf(favourites).peekNextStartedActivity() != null);
        Intent viewerIntent = shadowOf(favourites).getNextStartedActivity();
        assertEquals(Arrays.asList(IMAGES.get(2), IMAGES.get(0)),
                viewerIntent.getStringArrayListExtra("listdata"));
        // The tapped second cell is position 1 of the favourites list, which is image 0.
        assertEquals(1, viewerIntent.getIntExtra("pos", -1));
        // Exactly one start: closing the interstitial does not open the viewer a second time.
        assertNull(shadowOf(favourites).getNextStartedActivity());

        ViewImageActivity viewer =
                Robolectric.buildActivity(ViewImageActivity.class, viewerIntent).setup().get();
        assertEquals(R.drawable.favorite, heartIcon(viewer));
        // Unfavourites image 0, the page the viewer opened on.
        viewer.findViewById(R.id.favourite).performClick();
        shadowOf(favourites).clickMenuItem(android.R.id.home);
        // The Up button finishes the favourites screen.
        assertTrue(favourites.isFinishing());

        FavouriteActivity reopened = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        // A new screen rebuilds its list from the store, so the image removed in the viewer is
        // gone and one remains.
        assertEquals(1, TestSupport.grid(reopened).getAdapter().getItemCount());
    }
}
