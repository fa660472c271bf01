/*
 * Shows the database's channels with favourite ticks and on OK turns the adapter's changes into a
 * chain of server calls, each followed by a database write. The chain runs on an I/O thread and,
 * whether it fails or finishes, ends on the main thread by calling back the hosting activity.
 */
package com.valtavo.matkatv.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.adapter.SelectFavoritesAdapter;
import com.valtavo.matkatv.interfaces.FavoritesDialogListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Lets the user tick the favourite channels. OK sends each changed channel to the server and,
 * once the server has taken it, to the database; then the hosting screen reloads its list.
 */
public class SelectFavoritesDialog extends DialogFragment {

    private static final String LOG_TAG = SelectFavoritesDialog.class.getSimpleName();

    public static SelectFavoritesDialog newInstance() {
        return new SelectFavoritesDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseActivity activity = (BaseActivity) getActivity();
        App app = (App) activity.getApplication();
        SelectFavoritesAdapter adapter = new SelectFavoritesAdapter(activity);
        adapter.setItems(app.database.getChannels());

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_select_favorites, null);
        RecyclerView list = view.findViewById(R.id.select_favorites_list);
        list.setAdapter(adapter);

        // The changes are copied into a list at click time and then sent one at a time:
        // concatMapSingle waits for each server reply before starting the next, and only a channel
        // the server accepted is written to the database. If a call fails, the chain stops,
        // channels already saved stay saved and the rest are not sent; the activity is still told
        // to reload. With no changes the chain completes at once.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.select_favorites_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> Observable
                        .fromIterable(new ArrayList<>(adapter.getModifiedItems().entrySet()))
                        .concatMapSingle(item -> app.channelService.setChannelFavorite(item.getKey(), item.getValue())
                                .map(response -> item))
                        .doOnNext(item -> app.database.setChannelFavorite(item.getKey(), item.getValue()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> { }, e -> {
                            Log.e(LOG_TAG, "Failed to save favourite channels", e);
                            onSaved(activity);
                        }, () -> onSaved(activity)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Takes the activity captured when the dialog was built, because the dialog has closed by the
     * time saving ends; an activity without FavoritesDialogListener gets no call.
     */
    private static void onSaved(BaseActivity activity) {
        if (activity instanceof FavoritesDialogListener) {
            ((FavoritesDialogListener) activity).onPositiveClick();
        }
    }
}
