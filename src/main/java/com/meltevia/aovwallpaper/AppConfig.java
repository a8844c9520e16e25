/*
 * Holds settings shared across the app: a permission flag checked before sharing or saving, the
 * database location the online grid listens to, and builders for bundled asset image URLs.
 */
package com.meltevia.aovwallpaper;

import java.util.ArrayList;

public class AppConfig {
    public static boolean permissionGranted = false;

    private static String assetBasePath = "file:///android_asset/";

    public static String firebaseUrl = "https://YOUR_FIREBASE_PROJECT.firebaseio.com/";
    public static String firebasePath = "newHairStyle";

    public static ArrayList<String> getImagePaths(){
        ArrayList<String> imgList = new ArrayList<String>();
        for (int j = 1; j <= 110; j++) {
            String path = "images/a" + j + ".jpg";
            imgList.add(assetBasePath + path);
        }
        return imgList;
    }

    public static ArrayList<String> getKidsImagePaths(){
        ArrayList<String> imgList = new ArrayList<String>();
        for (int j = 1; j <= 57; j++) {
            String path = "kids/p" + j + ".png";
            imgList.add(assetBasePath + path);
        }
        return imgList;
    }
}
