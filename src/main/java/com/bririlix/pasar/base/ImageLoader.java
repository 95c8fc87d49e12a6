/*
 * Loads an image from a URL into an ImageView with Glide through one shared instance, and skips
 * the load when the owning activity is already destroyed. One overload center-crops and rounds all
 * corners; the other only center-crops.
 */
package com.bririlix.pasar.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.wdjk.jrweidlib.glideutil.GlideApp;
import com.wdjk.jrweidlib.glideutil.transformations.RoundedCornersTransformation;
import com.wdjk.jrweidlib.utils.LogUtil;

public class ImageLoader {

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that a single instance across threads.
     */
    private static class InstanceHolder {
        private static final ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Activity.isDestroyed exists from API 17 on, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadImage(Activity activity, String url, ImageView imageView) {
        if (activity.isDestroyed()) {
            LogUtil.log("Picture loading failed,activity is Destroyed");
            return;
        }

        // Cropping runs first and rounding with radius 30 second, so the rounded corners are those
        // of the cropped frame.
        GlideApp.with(activity).load(url)
                .transforms(new CenterCrop(), new RoundedCornersTransformation(activity, 30.0F, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadImage(Activity activity, String url, ImageView imageView, boolean showError) {
        if (activity.isDestroyed()) {
            LogUtil.log("Picture loading failed,activity is Destroyed");
            return;
        }

        GlideApp.with(activity).load(url).centerCrop().into(imageView);
    }
}
