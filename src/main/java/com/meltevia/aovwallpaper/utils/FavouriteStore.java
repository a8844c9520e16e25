/*
 * Stores the favourite URLs as one JSON array string under a single key of a private preferences
 * file. Every call reads and parses that string afresh, so separate instances on the same context
 * see each other's writes. Adding or removing rebuilds the whole array and writes it back.
 */
package com.meltevia.aovwallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The favourite image URLs, in the order they were added, kept as one JSON array in the app's
 * private preferences so that they last across restarts.
 */
public class FavouriteStore {
    private static final String PREFS_NAME = "favourites";
    private static final String KEY_URLS = "urls";

    private final SharedPreferences preferences;

    public FavouriteStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public ArrayList<String> getFavourites() {
        ArrayList<String> favourites = new ArrayList<>();
        try {
            // A missing key reads as "[]", so a fresh install gives an empty list.
            JSONArray urls = new JSONArray(preferences.getString(KEY_URLS, "[]"));
            for (int i = 0; i < urls.length(); i++) {
                favourites.add(urls.getString(i));
            }
        } catch (JSONException e) {
            // If the stored text stops parsing partway, the entries read before the failing one
            // are returned, which may be none.
            e.printStackTrace();
        }
        return favourites;
    }

    public boolean isFavourite(String url) {
        return getFavourites().contains(url);
    }

    public void addFavourite(String url) {
        ArrayList<String> favourites = getFavourites();
        // Adding a URL that is already present writes nothing and keeps it at its first position,
        // so the list never holds duplicates.
        if (!favourites.contains(url)) {
            favourites.add(url);
            save(favourites);
        }
    }

    public void removeFavourite(String url) {
        ArrayList<String> favourites = getFavourites();
        // remove drops the first equal entry and returns false when there is none, in which case
        // nothing is written.
        if (favourites.remove(url)) {
            save(favourites);
        }
    }

    private void save(ArrayList<String> favourites) {
        // apply updates the in-memory preferences at once and writes to disk later, so a
        // getFavourites straight after already sees the change.
        preferences.edit().putString(KEY_URLS, new JSONArray(favourites).toString()).apply();
    }
}
