/*
 * Shows the saved favourite image paths as a three-column thumbnail grid and opens the tapped one
 * in ViewImageActivity, putting an interstitial ad first when one has loaded. onCreate reads the
 * list from FavouriteStore once, hands that same list object to the adapter, and loads a banner
 * and an interstitial. A tap stores its position in selectedPosition, then either opens the viewer
 * at once or, if the ad was shown, leaves pendingAdShow set so the ad listener opens the viewer
 * after the ad closes or a load fails. The viewer receives the whole list plus the position, not a
 * single path.
 */
package com.meltevia.aovwallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.meltevia.aovwallpaper.utils.FavouriteStore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class FavouriteActivity extends AppCompatActivity {
    private RecyclerView         imageList;
    private FavouriteStore       favouriteStore;
    /**
     * Same instance as the adapter's items, so a grid position indexes the same path here when the
     * list is sent to the viewer.
     */
    private ArrayList<String>    favourites;
    private InterstitialAd interstitialAd;
    // set while an interstitial is showing, so the image opens once it is gone
    private boolean              pendingAdShow = false;
    /**
     * Index into favourites of the last tapped cell. openViewImage may read it later from the ad
     * listener, so it must be set before the ad is shown.
     */
    private int                  selectedPosition = 0;

    /**
     * Requests an interstitial. isLoaded stays false until the load completes, so taps before then
     * go straight to the viewer.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when show() was called, which tells the caller to wait for the listener
     * before opening the viewer.
     */
    private boolean showInterstitialIfReady() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Sends the full list under "listdata" and the index under "pos". For example, tapping the
     * fifth cell of 12 favourites sends all 12 paths with pos 4.
     */
    private void openViewImage() {
        Intent intent = new Intent(this, ViewImageActivity.class);
        intent.putStringArrayListExtra("listdata", this.favourites);
        intent.putExtra("pos", this.selectedPosition);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favouriteactivity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageList       = (RecyclerView) findViewById(R.id.imagelist);

        setSupportActionBar(toolbar);
        favouriteStore = new FavouriteStore(getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Three columns, so 7 favourites lay out as rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager   = new GridLayoutManager(getApplicationContext(), 3);

        imageList.setLayoutManager(gridLayoutManager);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.two);
        imageList.addItemDecoration(new GridSpacingDecoration(spacingInPixels));

        this.favourites = favouriteStore.getFavourites();
        FavouriteAdapter adapter        = new FavouriteAdapter(getApplicationContext(), this.favourites);

        imageList.setAdapter(adapter);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        this.interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.intertialaddunit));
        // Both callbacks open the viewer only when a tap is waiting on the ad. The flag is cleared
        // first so that a later callback cannot open the viewer a second time.
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (FavouriteActivity.this.pendingAdShow) {
                    FavouriteActivity.this.pendingAdShow = false;
                    FavouriteActivity.this.openViewImage();
                }
            }

            @Override
            public void onAdClosed() {
                if (FavouriteActivity.this.pendingAdShow) {
                    FavouriteActivity.this.pendingAdShow = false;
                    FavouriteActivity.this.openViewImage();
                }
            }
        });
        loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes this screen and returns to
            // whatever opened it.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class FavouriteAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        ArrayList<String> items;

        public FavouriteAdapter(Context context, ArrayList<String> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                     int position) {
            final FavouriteViewHolder holder = (FavouriteViewHolder) viewHolder;
            // The listener hides the progress bar on both success and failure. Returning false
            // lets Glide go on to handle the result as usual, setting the image or reporting the
            // failure to the target.
            Glide.with(getApplicationContext()).load(this.items.get(position))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.thumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mainGroup = inflater.inflate(R.layout.griditem, parent, false);
            return new FavouriteViewHolder(mainGroup);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class FavouriteViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            ImageView thumbnail;
            ProgressBar progressBar;

            public FavouriteViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = (ImageView) itemView.findViewById(R.id.rowIcon);
                this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the cell's item is
                // being removed; that value is stored as is.
                FavouriteActivity.this.selectedPosition = getAdapterPosition();
                // If no ad has loaded, the viewer opens at once and the flag stays false.
                if (FavouriteActivity.this.showInterstitialIfReady()) {
                    FavouriteActivity.this.pendingAdShow = true;
                    return;
                }
                FavouriteActivity.this.openViewImage();
            }
        }
    }
}
