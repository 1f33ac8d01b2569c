/*
 * Glide-based ImageLoader for the image picker. Each call loads a URL into an ImageView, shows a
 * placeholder until the image arrives, and center-crops the result to fill the view. Requests
 * follow the given Context's lifecycle through Glide.with.
 */
package top.garsanex.www.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gardalix.imagepicker.imageloader.ImageLoader;

import top.garsanex.www.R;

/**
 * <p>
 * 功 能: Glide加载
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void loadImage(Context context, ImageView imageView, String imageUrl) {
        Glide.with(context)
                .load(imageUrl)
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.image_picker_photo)
                        .centerCrop())
                .into(imageView);
    }

    /**
     * Same request as the method above, except that the caller supplies the placeholder resource
     * instead of the picker default.
     */
    public void loadImage(Context context, ImageView image, int id, String url) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(id)
                        .centerCrop())
                .into(image);
    }
}
