/*
 * Lists channels with an icon, a name and a check box whose state comes from each Channel's own
 * selected flag, so the selection lives on the Channel objects and not in the adapter. selectAll
 * writes that flag on every channel in the list and then redraws. The adapter attaches no click
 * listener to its rows.
 */
package com.valtavo.matkatv.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.util.GlideUtil;

import java.util.List;

public class SelectChannelsAdapter extends ArrayAdapter<Channel> {

    private final BaseActivity context;
    private final List<Channel> channelList;

    public SelectChannelsAdapter(@NonNull BaseActivity context, @NonNull List<Channel> items) {
        // The -1 resource id is never used, because getView inflates select_channels_row itself.
        super(context, -1, items);
        channelList = items;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_channels_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Channel channel = channelList.get(position);

        // The icon is requested on every bind, so a recycled row switches to the current channel's
        // image instead of keeping the old one.
        GlideUtil.loadChannelImage(context, channel.getIconUrl(), holder.icon);
        holder.name.setText(channel.getName());
        // The check state is set on every bind, so a recycled row never shows another channel's
        // tick.
        holder.check.setChecked(channel.isSelected());

        return convertView;
    }

    private static class ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox check;

        ViewHolder(View view) {
            icon = view.findViewById(R.id.channel_icon);
            name = view.findViewById(R.id.channel_name);
            check = view.findViewById(R.id.selectchannel_checkbox);
        }
    }

    /**
     * This changes the Channel objects themselves, so any other code holding the same list or
     * channels sees the new flags.
     */
    public void selectAll(boolean setSelected) {
        for(Channel channel : channelList)
        {
            channel.setSelected(setSelected);
        }
        notifyDataSetChanged();
    }
}
