package com.games.sdk.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * dp to pixel conversion and image loading through Glide.
 */
public class ImageHelper {

    /**
     * dp times density, rounded: 4dp at density 3.0 gives 12.
     */
    public static int dip2px(float dp, float density) {
        return Math.round(dp * density);
    }

    public static int dip2px(float dp, Context context) {
        return dip2px(dp, context.getResources().getDisplayMetrics().density);
    }

    /**
     * The same conversion without rounding (for text sizes).
     */
    public static float dip2pxFloat(float value, float density) {
        return value * density;
    }

    public static float dip2pxFloat(float value, Context context) {
        return dip2pxFloat(value, context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Loads a URL or file path into the view. A width and height above 0 size the image; a
     * corner above 0 rounds it by that many dp.
     */
    public static void loadImage(ImageView view, String urlOrPath, int width, int height, int corner) {
        RequestOptions options = new RequestOptions();
        if (width > 0 && height > 0) {
            options = options.override(width, height).centerCrop();
        }
        if (corner > 0) {
            options = options.transform(new RoundedCorners(dip2px(corner, view.getContext())));
        }
        RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(view.getContext()).load(urlOrPath);
        request.apply(options).into(view);
    }
}
