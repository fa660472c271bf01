/*
 * Loads the channel list fresh from the database each time, lets taps flip each Channel's selected
 * flag on those same objects, and on OK hands the whole list back to the database to store. Until
 * then the flags change only in memory, so Cancel drops them and the next opening reloads what was
 * saved.
 */
package com.valtavo.matkatv.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.adapter.SelectChannelsAdapter;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.db.DatabaseHelper;

import java.util.List;

/**
 * Lets the user choose which channels the live list, the guide and the favourites show. A row tap
 * flips the channel; OK saves the selection, which reloads the lists
 * (VOD_CHANNELS_SELECTION_UPDATED).
 */
public class SelectChannelsDialog extends DialogFragment {

    /**
     * Bundle key for whether the select all and select none buttons are shown; create the dialog
     * through newInstance so that this argument exists.
     */
    private static final String ARG_SELECT_ALL = "select_all";

    /**
     * @param selectAll whether the select all / none buttons are offered
     */
    public static SelectChannelsDialog newInstance(boolean selectAll) {
        SelectChannelsDialog dialog = new SelectChannelsDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SELECT_ALL, selectAll);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseActivity activity = (BaseActivity) getActivity();
        DatabaseHelper database = ((App) activity.getApplication()).database;
        List<Channel> channels = database.getChannels();
        SelectChannelsAdapter adapter = new SelectChannelsAdapter(activity, channels);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        ListView list = view.findViewById(R.id.select_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            // The adapter was built over this same list, so the row position indexes the channel
            // shown in that row.
            Channel channel = channels.get(position);
            channel.setSelected(!channel.isSelected());
            adapter.notifyDataSetChanged();
        });
        View buttons = view.findViewById(R.id.select_buttons);
        // Only the buttons' visibility depends on the argument; their listeners are attached
        // either way.
        buttons.setVisibility(getArguments().getBoolean(ARG_SELECT_ALL) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.select_all).setOnClickListener(v -> adapter.selectAll(true));
        view.findViewById(R.id.select_none).setOnClickListener(v -> adapter.selectAll(false));

        // The whole list is passed, not just the changed channels, and the write runs on the main
        // thread from inside the click.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.select_channels_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> database.updateChannelSelection(channels))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
