/*
 * Hosts the main wallpaper grid with a navigation drawer, switches the grid between two path lists
 * from AppConfig, and stacks fragments such as OnlineFragment over it. The adapter keeps the list
 * it was built with, and setItems copies new contents into that list. The wallpapers field, by
 * contrast, is reassigned to whichever list was last loaded or opened. Grid taps and outside
 * callers of openImage record a list and position, then show a loaded interstitial and open
 * ViewImageActivity from the ad listener, or else open it at once. At start it also requests
 * storage permission and records the outcome in AppConfig.permissionGranted.
 */
package com.meltevia.aovwallpaper;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private RecyclerView            imageList;
    private InterstitialAd interstitialAd;
    /**
     * Reassigned by each load and by openImage, so it is not always the adapter's list.
     * openViewImage sends whatever list it refers to at that moment.
     */
    private ArrayList<String>       wallpapers;
    private WallpaperAdapter        adapter;
    // set while an interstitial is showing, so the image opens once it is gone
    private boolean                 pendingAdShow = false;
    /**
     * Index into wallpapers for the next viewer launch, including one deferred behind an ad.
     */
    private int                     selectedPosition = 0;

    /**
     * Removes every back-stack entry so no fragment that showFragment added over the grid still
     * covers it when the grid contents change.
     */
    private void popBackStackIfNeeded() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The market: link opens the store app. When no app handles it, startActivity throws
     * ActivityNotFoundException and the web page for the same package opens instead.
     */
    private void openRatePage() {
        String packageName = getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Sends plain text whose store link ends with this app's own package name, so the link follows
     * the installed package id.
     */
    private void shareApp() {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,
                "Hey guys look at this awesome OnePice HD Wallpaper Image App, Please download and review it.==> https://play.google.com/store/apps/details?id="
                + getPackageName());
        intent.setType("text/plain");

        startActivity(intent);
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when show() was called. Callers then set pendingAdShow and wait for the ad
     * listener instead of opening the viewer.
     */
    private boolean showInterstitialIfReady() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
            return true;
        }
        return false;
    }

    private void openViewImage() {
        Intent intent = new Intent(this, ViewImageActivity.class);
        intent.putStringArrayListExtra("listdata", this.wallpapers);
        intent.putExtra("pos", this.selectedPosition);
        startActivity(intent);
    }

    /**
     * Needs adapter and wallpapers to exist already, which onCreate arranges before its first
     * call. If wallpapers currently aliases the adapter's list, the clear empties the grid's data
     * until setItems refills it.
     */
    private void loadNewHairWallpapers() {
        this.wallpapers.clear();
        this.wallpapers = AppConfig.getImagePaths();
        adapter.setItems(this.wallpapers);
    }

    /**
     * Same steps as loadNewHairWallpapers, using the other AppConfig list.
     */
    private void loadRandomWallpapers() {
        this.wallpapers.clear();
        this.wallpapers = AppConfig.getKidsImagePaths();
        adapter.setItems(this.wallpapers);
    }

    /**
     * Uses add, not replace: each call puts another fragment into fl_replaceFrame on top of any
     * already there. It also adds one more back-stack entry named after the class, which
     * onBackPressed and popBackStackIfNeeded later remove.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_replaceFrame, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName()).commit();
    }

    /**
     * The given list replaces wallpapers, so the viewer receives this list with this index. For
     * example, openImage(a list of 20, 7) sends 20 paths and pos 7.
     */
    public void openImage(ArrayList<String> list, int position) {
        this.selectedPosition = position;
        this.wallpapers = list;
        if (showInterstitialIfReady()) {
            this.pendingAdShow = true;
            return;
        }
        openViewImage();
    }

    /**
     * On API 23 and later, returns false whenever it has to ask, because the answer arrives later
     * in onRequestPermissionsResult under request code 1. On earlier versions permissions are
     * granted at install, so it returns true.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Favourites opens its own activity. The two grid lists pop every stacked fragment first,
        // Latest stacks an OnlineFragment, and the remaining items leave the app to share or to
        // visit the store.
        if (id == R.id.nav_fav) {
            startActivity(new Intent(getApplicationContext(),
                    FavouriteActivity.class));
        } else if (id == R.id.nav_newhair) {
            popBackStackIfNeeded();
            loadNewHairWallpapers();
        } else if (id == R.id.nav_random) {
            popBackStackIfNeeded();
            loadRandomWallpapers();
        } else if (id == R.id.nav_latest) {
            showFragment(new OnlineFragment());
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_rate) {
            openRatePage();
        } else if (id == R.id.nav_more) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
        }

        // The drawer closes after every choice. Returning true lets the navigation view mark the
        // item as selected.
        DrawerLayout drawer     = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first removes one stacked fragment at a time, then closes an open drawer, and only then
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            DrawerLayout drawer     = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar         = (Toolbar) findViewById(R.id.toolbar);
        imageList               = (RecyclerView) findViewById(R.id.imagelist);

        setSupportActionBar(toolbar);

        GridLayoutManager gridLayoutManager   = new GridLayoutManager(getApplicationContext(), 3);

        imageList.setLayoutManager(gridLayoutManager);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.two);
        imageList.addItemDecoration(new GridSpacingDecoration(spacingInPixels));

        DrawerLayout drawer     = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle    = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        // Sets the toolbar's drawer icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView   = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        // Starts empty. The adapter keeps this very object, and later loads only copy contents
        // into it.
        this.wallpapers = new ArrayList<>();

        adapter                 = new WallpaperAdapter(getApplicationContext(),
                this.wallpapers);

        imageList.setAdapter(adapter);

        // On API 23 and later this is false without a prior grant, until
        // onRequestPermissionsResult updates it.
        AppConfig.permissionGranted  = checkStoragePermission();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        this.interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.intertialaddunit));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (MainActivity.this.pendingAdShow) {
                    MainActivity.this.pendingAdShow = false;
                    MainActivity.this.openViewImage();
                }
            }

            @Override
            public void onAdClosed() {
                if (MainActivity.this.pendingAdShow) {
                    MainActivity.this.pendingAdShow = false;
                    MainActivity.this.openViewImage();
                }
            }
        });

        loadAd();
        // Fills the grid last, once the adapter and wallpapers exist.
        loadNewHairWallpapers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides the flag, which is the write permission listed first in
        // the request. An empty result array, as when the request is cancelled, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppConfig.permissionGranted = true;
        } else {
            AppConfig.permissionGranted = false;
        }
    }

    private class WallpaperAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        ArrayList<String> items;

        private WallpaperAdapter(Context context, ArrayList<String> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Copies into the existing list rather than adopting the argument, so the adapter keeps
         * the same list object. notifyDataSetChanged then rebinds every cell.
         */
        private void setItems(ArrayList<String> imagepaths) {
            this.items.clear();
            this.items.addAll(imagepaths);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                     int position) {
            WallpaperViewHolder holder = (WallpaperViewHolder) viewHolder;
            // Loads each path into the cell's thumbnail with Glide, using the application context.
            Glide.with(getApplicationContext()).load(this.items.get(position))
                    .into(holder.thumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mainGroup = inflater.inflate(R.layout.griditem, parent, false);
            return new WallpaperViewHolder(mainGroup);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class WallpaperViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            ImageView thumbnail;
            ProgressBar progressBar;

            public WallpaperViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = (ImageView) itemView.findViewById(R.id.rowIcon);
                this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Sends the grid's own list, in place of any list that a caller gave openImage.
                MainActivity.this.openImage(items, getAdapterPosition());
            }
        }
    }
}
