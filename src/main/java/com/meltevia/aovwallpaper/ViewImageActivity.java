/*
 * Full-screen pager over image URLs passed in the extras "listdata" and "pos", with buttons to
 * page, share, save, set as wallpaper, zoom and mark as favourite. Each bitmap action sets the
 * shared action field and starts a BitmapLoadTask. The task decodes the full-size image with Glide
 * off the main thread, then dispatches on that field back on the UI thread. Favourites go through
 * FavouriteStore, and the heart icon follows the current page. A banner ad loads on create, an
 * interstitial is requested five seconds later unless the activity pauses first, and a first-run
 * tutorial overlay is remembered in shared preferences once dismissed.
 */
package com.meltevia.aovwallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meltevia.aovwallpaper.utils.FavouriteStore;
import com.meltevia.aovwallpaper.utils.TouchImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ViewImageActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private ImageView prevButton, nextButton , shareButton , saveButton , favouriteButton;
    /**
     * The same list object the pager adapter reads, so its size is the page count.
     */
    private ArrayList<String> imageList;
    private TextView setWallpaperButton , doneButton;
    private RelativeLayout zoomLayout;
    private TouchImageView zoomImage;
    private FavouriteStore favouriteStore;
    /**
     * Created in onCreate with the unit id from resources; only showInterstitialAd loads it.
     */
    InterstitialAd interstitialAd;
    private Handler handler;
    /**
     * Posted once in onCreate and removed in onPause; nothing posts it again.
     */
    private Runnable showInterstitialRunnable;
    private RelativeLayout tutorialLayout;

    /**
     * Created by showProgressDialog while the interstitial loads, and dismissed by the ad listener
     * on load or failure.
     */
    ProgressDialog progressDialog;

    private ImagePagerAdapter pagerAdapter;

    /**
     * Holds "share", "save", "wall" or "zoom". It is read when a BitmapLoadTask finishes, not when
     * it starts, so the value set last decides what a finishing task does with its bitmap. Any
     * other value, including the initial empty one, makes the task do nothing.
     */
    private String action = "";

    /**
     * Looks up the URL of the visible page, so it must run after the adapter is set; it is called
     * once on open and on every page selection.
     */
    private void updateFavouriteIcon(){
        String currentUrl = pagerAdapter.getItem(viewPager.getCurrentItem());
        if(favouriteStore.isFavourite(currentUrl)){
            favouriteButton.setImageResource(R.drawable.favorite);
        }else{
            favouriteButton.setImageResource(R.drawable.unfavourite);
        }
    }

    /**
     * Replaces the system wallpaper with the full-size bitmap; on an IOException only the stack
     * trace is printed and no toast appears.
     */
    private void setAsWallpaper(Bitmap bitmap) {
        WallpaperManager myWallpaperManager = WallpaperManager
                .getInstance(this);
        try {
            myWallpaperManager.setBitmap(bitmap);
            Toast.makeText(getApplicationContext(), "Wallpaper set Successfully" , Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Indeterminate and cancelable, so Back closes it even if no ad event arrives; each call
     * replaces the field with a new dialog.
     */
    private void showProgressDialog(){
        progressDialog = ProgressDialog.show(this, "", "Please wait...", true);
        progressDialog.setCancelable(true);
    }

    /**
     * Writes the bitmap into a fixed folder on external storage, named with the current
     * millisecond time, as "OnePice HD Wallpaper" + millis + ".png". Any failure is only logged
     * and no toast appears.
     */
    private void saveImage(Bitmap bm) {
        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.toString() + "/" + "OnePice HD Wallpaper");
        dir.mkdirs();
        File file = new File(dir, "OnePice HD Wallpaper" + System.currentTimeMillis() + ".png");
        // The name carries the current millisecond, so a clash only happens for two writes in the
        // same millisecond, and the old file is then replaced.
        if (file.exists())
            file.delete();
        try {
            if (!file.exists())
                file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 10 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 10, fOut);
            fOut.close();
            // Asks the media scanner to index the new file so gallery apps can find it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            this.sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image saved successfully", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only shows the wait dialog and starts the request; the ad appears from onAdLoaded once it
     * arrives.
     */
    private void showInterstitialAd(){
        showProgressDialog();
        AdRequest adRequest = new AdRequest.Builder().
                build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Uses the same folder and naming as saveImage. The send intent is started only when the write
     * succeeded.
     */
    private void shareImage(Bitmap b) {
        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.toString() + "/" + "OnePice HD Wallpaper");
        dir.mkdirs();
        File file = new File(dir, "OnePice HD Wallpaper" + System.currentTimeMillis() + ".png");
        if (file.exists())
            file.delete();
        try {
            if (!file.exists())
                file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 10, fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The chooser lets the user pick the receiving app, and the stream extra is a file URI to
        // the PNG just written.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(file);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM,uri);
        Intent chooser = Intent.createChooser(share, "Share image using");
        startActivity(chooser);
    }

    /**
     * The overlay stays up until doneButton hides it.
     */
    private void showZoomImage(Bitmap bitmap){
        zoomImage.setImageBitmap(bitmap);
        zoomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifviewfragment);
        viewPager = (ViewPager) findViewById(R.id.pager);
        prevButton = (ImageView) findViewById(R.id.iconpre);
        nextButton = (ImageView) findViewById(R.id.iconnext);
        shareButton = (ImageView) findViewById(R.id.imgshare);
        saveButton = (ImageView) findViewById(R.id.imgsave);
        favouriteButton = (ImageView) findViewById(R.id.favourite);
        setWallpaperButton = (TextView) findViewById(R.id.setWallpaper);
        zoomLayout = (RelativeLayout) findViewById(R.id.rlviewzoom);
        doneButton = (TextView) findViewById(R.id.txtdone);
        zoomImage = (TouchImageView) findViewById(R.id.imgzoom);
        tutorialLayout = (RelativeLayout) findViewById(R.id.textzoomunderstand);
        favouriteStore = new FavouriteStore(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        imageList = getIntent().getStringArrayListExtra("listdata");
        // Without a "pos" extra, getInt returns 0, so the pager opens on the first image.
        int pos = bundle.getInt("pos");

        // Built with the application context; the adapter keeps the same list object as imageList.
        pagerAdapter = new ImagePagerAdapter(getApplicationContext() , imageList);
        viewPager.setAdapter(pagerAdapter);
        // Set after the adapter is attached, so the position is checked against the loaded item
        // count. The heart then shows the opening page's state.
        viewPager.setCurrentItem(pos);
        updateFavouriteIcon();

        // Only page selection is handled, to keep the heart icon in step with the page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateFavouriteIcon();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = viewPager.getCurrentItem();
                // Stops at the first page.
                if(currentPosition > 0){
                    viewPager.setCurrentItem(currentPosition - 1);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = viewPager.getCurrentItem();
                // ViewPager clamps a target past the end to the last page, so on the last page
                // this call leaves the pager where it is.
                if(imageList.size() > currentPosition){
                    viewPager.setCurrentItem(currentPosition + 1);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Share needs the global permission flag; without it only a toast appears and no
                 // task starts.
                 if(AppConfig.permissionGranted){
                     if(AppConfig.permissionGranted){
                         action = "share";
                         new BitmapLoadTask().execute(pagerAdapter.getItem(viewPager.getCurrentItem()));
                     }else{
                         Toast.makeText(getApplicationContext() , "Permission is not granted" , Toast.LENGTH_SHORT).show();
                     }
                 }else{
                     Toast.makeText(getApplicationContext() , "Permission is not granted" , Toast.LENGTH_SHORT).show();
                 }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppConfig.permissionGranted){
                    // The action is set before execute so the finishing task knows to save.
                    action = "save";
                    new BitmapLoadTask().execute(pagerAdapter.getItem(viewPager.getCurrentItem()));
                }else{
                    Toast.makeText(getApplicationContext() , "Permission is not granted" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewImageActivity.this);
                // Not cancelable, so only Ok or Cancel closes it, and the bitmap is loaded only
                // after Ok.
                builder.setCancelable(false);
                builder.setTitle("Set Wallpaper");
                builder.setMessage("Are you sure to set the image as a wallpaper?");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        action = "wall";
                        new BitmapLoadTask().execute(pagerAdapter.getItem(viewPager.getCurrentItem()));
                    }
                }).setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the stored state of the visible page's URL and flips it, updating the
                // icon first and then the store.
                String currentUrl = pagerAdapter.getItem(viewPager.getCurrentItem());
                if(favouriteStore.isFavourite(currentUrl)){
                    favouriteButton.setImageResource(R.drawable.unfavourite);
                    favouriteStore.removeFavourite(pagerAdapter.getItem(viewPager.getCurrentItem()));
                }else{
                    favouriteButton.setImageResource(R.drawable.favorite);
                    favouriteStore.addFavourite(pagerAdapter.getItem(viewPager.getCurrentItem()));
                }
            }
        });

        // The "isfirst" flag defaults to false, so the tutorial overlay shows on every open until
        // the user taps it once.
        final SharedPreferences pref = getSharedPreferences("data" , MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        boolean isFirst = pref.getBoolean("isfirst" , false);
        if(isFirst){
            tutorialLayout.setVisibility(View.GONE);
        }else{
            tutorialLayout.setVisibility(View.VISIBLE);
        }
        tutorialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the overlay and storing the flag happen together; commit writes the flag
                // synchronously, so the overlay stays hidden on later opens.
                tutorialLayout.setVisibility(View.GONE);
                editor.putBoolean("isfirst" , true);
                editor.commit();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomLayout.setVisibility(View.GONE);
            }
        });
        // The banner loads right away, separately from the interstitial.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.intertialaddunit));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Closes the wait dialog and then shows the ad straight away.
                if(progressDialog !=  null){
                    progressDialog.dismiss();
                }
                showInterstitialIfLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure only the wait dialog closes; no retry is made.
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onAdClosed() {

            }
        });
        handler = new Handler();
        // Requests the interstitial.
        showInterstitialRunnable = new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        };

        // Five seconds after creation the interstitial request starts, unless onPause has removed
        // the callback first.
        handler.postDelayed(showInterstitialRunnable, 5000);
    }

    /**
     * Returns true only on the branch that calls show(). The one caller ignores the result.
     */
    private boolean showInterstitialIfLoaded() {
        boolean interstitialShown = false;

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialShown = true;
        }
        return interstitialShown;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        ArrayList<String> images = new ArrayList<>();
        Context context;

        LayoutInflater inflater;

        /**
         * Keeps the caller's list object, so getItem and getCount follow imageList.
         */
        public ImagePagerAdapter(Context context, ArrayList<String> images) {
            this.context = context;
            this.images = images;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Throws for an index outside the list; callers pass the pager's current item or the
         * page's own position.
         */
        public String getItem(int position){
            return images.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Inflates one page, starts its Glide load with a spinner that either outcome hides,
            // and wires a tap on the image to the zoom action for this page's URL. The inflated
            // view is added to the container and returned as the page key, which isViewFromObject
            // compares by identity and destroyItem removes.
            View imageLayout = inflater.inflate(R.layout.pageitem, view, false);
            final ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.imgcategory);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext())
                    .load(images.get(position)).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets zoom for the page that was tapped and loads that page's own URL, not
                    // the current item's.
                    action = "zoom";
                    new BitmapLoadTask().execute(images.get(position));
                }
            });
            view.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;

        }
    }


    /**
     * The string result is a fixed marker and is never used; the decoded bitmap reaches
     * onPostExecute through the field instead.
     */
    private class BitmapLoadTask extends AsyncTask<String , Void , String> {

        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            // Shown for every action, zoom included.
            Toast.makeText(getApplicationContext() , "Please Wait.." , Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                // get() blocks until Glide has decoded the image at its original pixel size, which
                // is why this runs on the background thread. On interruption or a failed load,
                // bitmap stays null.
                bitmap = Glide.with(ViewImageActivity.this).load(url[0]).asBitmap().
                        into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return "Executed";
        }



        @Override
        protected void onPostExecute(String result) {

            // A null bitmap means the load failed, so nothing happens beyond the earlier toast.
            if(bitmap != null) {
                if (action.equals("share")) {
                    shareImage(bitmap);
                } else if(action.equals("save")) {
                    saveImage(bitmap);
                }else if(action.equals("wall")){
                    setAsWallpaper(bitmap);
                }else if(action.equals("zoom")){
                    // Zoom shows the bitmap in the overlay, on top of the pager.
                    showZoomImage(bitmap);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Cancels the pending interstitial request; since it is never posted again, leaving within
     * five seconds means no interstitial for this activity instance.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(handler != null) {
            handler.removeCallbacks(showInterstitialRunnable);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
