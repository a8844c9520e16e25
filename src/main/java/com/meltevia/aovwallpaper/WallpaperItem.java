/*
 * Holds one online wallpaper's key as its name and its URL; only the URL has a getter.
 */
package com.meltevia.aovwallpaper;

public class WallpaperItem {
    String name;
    String url;

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
