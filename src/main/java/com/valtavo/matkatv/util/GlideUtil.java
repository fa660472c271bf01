/*
 * Loads images into ImageViews with Glide. Channel logos use a cache signature taken from a
 * timestamp stored in Settings, so Glide's cached copy is reused until the timestamp is renewed,
 * which happens at most every three days and only while online; failed loads fall back to a
 * placeholder. Blurred images run a callback once the bitmap is ready.
 */
package com.valtavo.matkatv.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class GlideUtil {

    public static final String LOG_TAG = GlideUtil.class.getSimpleName();

    private static final String CHANNEL_KEY = "ChannelLogo";

    /**
     * How long a channel logo signature stays unchanged before a refresh is allowed.
     */
    private static final long TTL_CHANNEL_LOGO = TimeUnit.DAYS.toMillis(3);

    /**
     * Placeholder value meaning no fallback image is loaded on failure.
     */
    private static final int NO_THUMBNAIL = 0;
    private static final int BLUR_RADIUS = 100;

    @Deprecated
    public static void loadChannelImage(final Activity activity, String url, final ImageView imageView) {
        loadImage(activity, url, imageView, CHANNEL_KEY, R.drawable.thumbnail_placeholder, TTL_CHANNEL_LOGO);
    }

    private static void loadImage(final Activity activity, String url, final ImageView imageView, String key, final int placeholder, long ttl) {
        // The stored timestamp is read and written under this prefixed key.
        key = "envProduction" + key;

        Settings settings = ((App) activity.getApplication()).settings;
        long lastTime = settings.getLastUpdateTime(key);
        long now = System.currentTimeMillis();

        // A missing timestamp (0) is always initialised; an expired one is renewed only when
        // online, so an offline device keeps using the cached image. The value is read back from
        // Settings so the signature matches what was stored.
        if (lastTime == 0 || (ActivityUtils.isOnline(activity) && (now - lastTime > ttl))) {
            settings.setLastUpdateTime(key, now);
            lastTime = settings.getLastUpdateTime(key);
        }

        Glide.with(activity)
                .load(url)
                .dontAnimate()
                .signature(new StringSignature(String.valueOf(lastTime)))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning true marks the failure as handled, so Glide does not update
                        // the target itself; the placeholder is loaded by a separate request.
                        if (placeholder != NO_THUMBNAIL) {
                            //Invalid url
                            Glide.with(activity)
                                    .load(placeholder)
                                    .into(imageView);
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide set the drawable on the view itself.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * The callback runs when the blurred image is ready, before Glide sets it on the view; a
     * failing callback is only logged, and on load failure it is not called.
     */
    public static void loadBlurredImage(Context context, String url, final ImageView imageView, final Callable callback) {
        Glide.with(context)
                .load(url)
                .bitmapTransform(new BlurTransformation(context, BLUR_RADIUS))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        try {
                            callback.call();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "Failed to invoke callback", e);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }
}
