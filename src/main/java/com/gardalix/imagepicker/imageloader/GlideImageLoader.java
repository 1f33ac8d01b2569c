/*
 * Glide implementation of ImageLoader that loads imageUrl straight into the target view with
 * Glide's default options.
 */
package com.gardalix.imagepicker.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 用 Glide 加载图片；imageView 为空时不加载，context 为空时用 imageView 的 context。
 */
public class GlideImageLoader implements ImageLoader {
    @Override
    public void loadImage(Context context, ImageView imageView, String imageUrl) {
        if (imageView == null) return;
        // Falling back to the view's own context means a null context still loads.
        Glide.with(context != null ? context : imageView.getContext())
                .load(imageUrl)
                .into(imageView);
    }
}
