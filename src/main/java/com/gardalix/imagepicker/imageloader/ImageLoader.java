/*
 * Single-method contract for showing an image from a URL or path in an ImageView; GlideImageLoader
 * implements it.
 */
package com.gardalix.imagepicker.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载。
 */
public interface ImageLoader {
    void loadImage(Context context, ImageView imageView, String imageUrl);
}
