/*
 * Shows wallpaper URLs from the realtime database as a two-column thumbnail grid. onCreateView
 * subscribes a value listener on the configured path, and onDestroyView removes it. Each snapshot
 * is turned into a WallpaperItem list for the adapter and a matching URL list. showWallpapers
 * reverses both lists so a grid position still indexes the right URL. Tapping a cell hands the URL
 * list and the position to the host activity, and the adapter loads each thumbnail with Glide
 * while a per-cell spinner shows.
 */
package com.meltevia.aovwallpaper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class OnlineFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Kept in the same order as items after showWallpapers, so a tapped grid position indexes
     * straight into it.
     */
    private ArrayList<String> urls;
    private ArrayList<WallpaperItem> items;
    private ProgressBar progressBar;
    private Firebase wallpaperRef;
    private ValueEventListener wallpaperListener;

    /**
     * Reversing items before the adapter takes it, and urls afterwards, leaves both in reverse
     * snapshot order: children A, B, C display as C, B, A, urls becomes C, B, A, and tapping
     * position 0 opens C. The adapter holds this same items list, so reordering it later would
     * reorder the grid.
     */
    private void showWallpapers(){
        progressBar.setVisibility(View.GONE);
        reverseItems();
        WallpaperAdapter adapter = new WallpaperAdapter(getActivity(),items);
        recyclerView.setAdapter(adapter);
        reverseUrls();
    }

    private void reverseItems(){
        Collections.reverse(items);
    }
    private void reverseUrls(){
        Collections.reverse(urls);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onlinefragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.imgrecyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Two columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The client needs the Android context set before the database reference is created.
        Firebase.setAndroidContext(getActivity());
        wallpaperRef = new Firebase(AppConfig.firebaseUrl + AppConfig.firebasePath);
        // The callback runs with the current data and again on every change until the view is
        // destroyed. Each run rebuilds both lists and a new adapter.
        wallpaperListener = wallpaperRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                items = new ArrayList<>();
                urls = new ArrayList<>();
                // Children are taken in snapshot order; the reversal happens afterwards in
                // showWallpapers.
                for (DataSnapshot child : snapshot.getChildren()) {
                    WallpaperItem item = new WallpaperItem();
                    item.setName(child.getKey());
                    // The child's key becomes the name, and its value, turned into a string,
                    // becomes the URL; the same string also goes into urls.
                    item.setUrl(child.getValue().toString());

                    urls.add(child.getValue().toString());
                    items.add(item);
                }
                showWallpapers();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // A failed or denied read is only printed; the spinner stays visible and no grid
                // appears.
                System.out.println("The read failed: " + firebaseError.getMessage());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView, so recreating the view does not stack
        // subscriptions.
        wallpaperRef.removeEventListener(wallpaperListener);
    }

    /**
     * Binds WallpaperItem rows to griditem cells and reads only each item's URL.
     */
    private class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<WallpaperItem> items;
        LayoutInflater inflater;
        private WallpaperAdapter(Context context , ArrayList<WallpaperItem> items){
            this.items = items;
            // The inflater comes from the host activity, not from the context argument.
            if(inflater == null){
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ThumbViewHolder holder = (ThumbViewHolder) viewHolder;
            final WallpaperItem item = items.get(position);
            // The image is cleared and the spinner shown first, because a recycled holder still
            // shows the previous cell's image until the new load arrives.
            holder.thumbnail.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Both outcomes hide the spinner, and returning false lets Glide go on with its normal
            // handling of the result or the error.
            Glide.with(getActivity())
                    .load(item.getUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into( holder.thumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View customView = inflater.inflate(R.layout.griditem, viewGroup , false);
            return new ThumbViewHolder(customView);
        }

        private class ThumbViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ProgressBar progressBar;
            private ThumbViewHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                thumbnail = (ImageView) itemView.findViewById(R.id.rowIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    // Passes the full URL list and the index getAdapterPosition() returns. The host
                    // activity must be a MainActivity, or the cast throws.
                    @Override
                    public void onClick(View v) {
                       ((MainActivity)getActivity()).openImage(urls , getAdapterPosition());
                    }
                });
            }
        }
    }
}
