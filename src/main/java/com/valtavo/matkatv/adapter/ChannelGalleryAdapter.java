/*
 * Shows each channel's icon in a Gallery, loading it with Glide from the channel's icon URL. Each
 * icon sits in an ImageView whose width and height are converted from dp to pixels. Views are
 * cached per position in the views array: one is built the first time a position is asked for, and
 * the same one is reused afterwards. updateChannels swaps in a new list and replaces the cache
 * with an empty array of the new size.
 */
package com.valtavo.matkatv.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.data.Channel;

import java.util.List;

public class ChannelGalleryAdapter extends BaseAdapter {
    private static final String LOG_TAG = "ChannelGalleryAdapter";
    private final BaseActivity activity;
    private List<Channel> channels;
    /**
     * There is one slot per channel position, null until getView builds it. Its length must match
     * channels.size(), or getView goes out of bounds.
     */
    private ImageView[] views;
    private static final int CHANNEL_WIDTH_DP = 60;
    private static final int CHANNEL_HEIGHT_DP = 70;

    public ChannelGalleryAdapter(BaseActivity activity, List<Channel> channels) {
        this.channels = channels;
        this.activity = activity;
        this.views = new ImageView[channels.size()];
        for (int i=0; i<channels.size(); i++) {
            views[i] = null;
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        // convertView is ignored; reuse comes from the per-position cache, so each position keeps
        // its own ImageView.
        if (views[position] == null) {
            imageView = new ImageView(activity.getApplicationContext());
            int width = convertDpToPx(CHANNEL_WIDTH_DP);
            int height = convertDpToPx(CHANNEL_HEIGHT_DP);

            imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            views[position] = imageView;
        } else {
            imageView = views[position];
        }
        // The image load is requested again on every getView call, including calls that reuse a
        // cached view.
        Glide.with(activity).load(channels.get(position).getIconUrl()).into(imageView);
        return imageView;
    }

    public void updateChannels(List<Channel> channels){
        this.channels = channels;
        views = new ImageView[channels.size()];
        for (int i=0; i<channels.size(); i++) {
            views[i] = null;
        }
    }

    private int convertDpToPx(int dp) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The density factor is the horizontal screen dpi divided by DENSITY_DEFAULT (160). For
        // example, an xdpi of 320 gives 2.0, so 60 dp becomes 120 px and 70 dp becomes 140 px.
        float logicalDensity = dm.xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * logicalDensity);
    }
}
