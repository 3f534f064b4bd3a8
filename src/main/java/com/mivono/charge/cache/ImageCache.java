/*
 * Thin wrappers over Glide that load a URL into an ImageView. They take the Glide context from the
 * view itself, so callers pass only the URL and the view.
 */
package com.mivono.charge.cache;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image URL into an ImageView; Glide keeps the memory and disk cache.
 */
public class ImageCache {

    public static void displayImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * errorRes is shown when the image cannot be loaded.
     */
    public static void displayImage(String url, ImageView imageView, int errorRes) {
        Glide.with(imageView.getContext()).load(url).error(errorRes).into(imageView);
    }
}
