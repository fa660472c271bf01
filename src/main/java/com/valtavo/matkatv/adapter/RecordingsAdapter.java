/*
 * Feeds recording groups into list rows for one recordings mode: it filters them by a search
 * keyword, sorts them by the user's chosen order and binds each row. updateItems is the entry
 * point: it keeps the unfiltered list, puts the keyword matches into the adapter's own rows, sorts
 * them and redraws once. getView fills each recycled row from the locally stored program and
 * channel. A "Group" row opens the group screen, and any other row opens program details and shows
 * progress, favorite and record controls. Long presses open delete dialogs, and deleting a group
 * fetches its programs off the main thread and deletes them through the recording service.
 */
package com.valtavo.matkatv.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.activity.DetailsActivity;
import com.valtavo.matkatv.activity.RecordsGroupActivity;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.data.ProgramStatus;
import com.valtavo.matkatv.db.DatabaseHelper;
import com.valtavo.matkatv.fragment.RecordingsFragment;
import com.valtavo.matkatv.service.ChannelService;
import com.valtavo.matkatv.service.RecordingService;
import com.valtavo.matkatv.service.model.response.json.RecordingGroup;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.RecordingUtil;
import com.valtavo.matkatv.util.StringUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordingsAdapter extends ArrayAdapter<RecordingGroup>{

    private static final String LOG_TAG = RecordingsFragment.class.getSimpleName();
    private static final EventBus eventBus = EventBus.getInstance();
    private final BaseActivity activity;
    private final DatabaseHelper database;
    private final RecordingService recordingService;
    private final ChannelService channelService;
    private final Settings settings;
    /**
     * Unfiltered list last passed to updateItems, kept by reference rather than copied; the
     * adapter's displayed rows hold only the filtered copy.
     */
    private List<RecordingGroup> items;
    private final RecordingsFragment.Mode mode;
    /**
     * Read only by the next updateItems call and by the group-row click; setting it does not
     * refilter the rows already shown.
     */
    private String searchKeyword = null;


    /**
     * Database, services and settings come from the App instance, so the activity's application
     * must be App or the cast throws; the mode stays fixed for the adapter's life.
     */
    public RecordingsAdapter(@NonNull BaseActivity activity, int resource, RecordingsFragment.Mode mode) {
        super(activity, resource);
        this.activity = activity;
        this.mode = mode;
        this.items = new ArrayList<>();
        App app = (App) activity.getApplication();
        this.database = app.database;
        this.recordingService = app.recordingService;
        this.channelService = app.channelService;
        this.settings = app.settings;
    }

    public List<RecordingGroup> getItems() {
        return items;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * Synchronized with sortItems on the adapter. When the user is not logged in the call returns
     * early, so both the stored list and the visible rows keep their previous contents.
     */
    public synchronized void updateItems(List<RecordingGroup> items) {
        if(!settings.isUserLoggedIn()){
            Log.d(LOG_TAG, "Skipping reload, user is not logged id");
            return;
        }
        this.items = items;
        List<RecordingGroup> itemsAfterFilter = this.filterItems(this.items);
        Log.d(LOG_TAG, this.mode + ": " + itemsAfterFilter.size());
        // Turning notifications off keeps clear, addAll and sort from each redrawing the list.
        // ArrayAdapter's notifyDataSetChanged at the end sends one update and turns
        // notify-on-change back on.
        this.setNotifyOnChange(false);
        this.clear();
        this.addAll(itemsAfterFilter);
        // Sorting must follow addAll because ArrayAdapter.sort orders the adapter's own rows, not
        // this.items.
        this.sortItems();
        this.notifyDataSetChanged();
    }

    /**
     * Reads the sort type from settings on every call. A sort type with no case here leaves rows
     * in the order they were added.
     */
    public synchronized void sortItems(){
        Settings.SortRecordingsType recordingsSortingType = settings.getRecordingsSortType();
        switch(recordingsSortingType){
            case SORT_BY_DATE:
                switch(this.mode){
                    case Incoming:
                        // Incoming sorts ascending by start time, so the soonest upcoming program
                        // comes first: start times 200 and 100 end up as 100, 200. Comparing with
                        // < and == rather than subtracting cannot overflow.
                        this.sort((RecordingGroup one, RecordingGroup two) -> ((one.program.startTime < two.program.startTime) ? -1 : ((one.program.startTime == two.program.startTime) ? 0 : 1)));
                        break;
                    case Favorites:
                    case Recorded:
                    default:
                        // Every other mode sorts descending, newest first: start times 100 and 200
                        // end up as 200, 100.
                        this.sort((RecordingGroup one, RecordingGroup two) -> ((one.program.startTime < two.program.startTime) ? 1 : ((one.program.startTime == two.program.startTime) ? 0 : -1)));
                }
                break;
            case SORT_BY_TITLE:
                // String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
                this.sort((RecordingGroup one, RecordingGroup two) -> one.title.compareTo(two.title));
                break;
        }
    }

    @NonNull
    @Override
    public View getView(final int position, View view, @NonNull ViewGroup parent) {
        // Rows are recycled, so every visibility and listener a branch relies on is set again on
        // each bind; a recycled view otherwise keeps the previous item's state.
        ViewHolder vh;
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_recording, parent, false);

            vh = new ViewHolder(view);

            // These are hidden only when a row is first inflated; later binds set them per branch.
            vh.groupIcon.setVisibility(View.GONE);
            vh.favorite.setVisibility(View.GONE);

            view.setTag(vh);
        }else{
            vh = (ViewHolder) view.getTag();
        }

        final RecordingGroup item = getItem(position);

        // Sets the default visibility of the record button; the Group branch and the status switch
        // below can override it.
        if (this.mode == RecordingsFragment.Mode.Incoming) {
            vh.programRecord.setVisibility(View.GONE);
        }
        else {
            vh.programRecord.setVisibility(View.VISIBLE);
        }

        //set program image
        String programThumbnailUrl = this.getProgramThumbnail(item);
        if(!TextUtils.isEmpty(programThumbnailUrl)) {
            // A thumbnail is loaded only when getProgramThumbnail found a non-empty URL; otherwise
            // the placeholder drawable is shown.
            Glide.with(activity).load(programThumbnailUrl).into(vh.programThumbnail);
        }else{
            vh.programThumbnail.setImageResource(R.drawable.ic_program_placeholder);
        }

        // Row text comes from the stored program looked up by the group's programUid, not from the
        // group's own fields. The channel is looked up by that program's channel id and may be
        // null, which the name and icon code allow for.
        Program program = this.database.getProgram(item.program.programUid);
        Channel channel = this.database.getChannel(program.getChannelId());
        //set channel icon
        String channelUrl = this.getChannelUrl(item, program, channel);
        if(!TextUtils.isEmpty(channelUrl)) {
            Glide.with(activity).load(channelUrl).into(vh.channel);
        }

        // Rows whose type is exactly "Group" are folders. Their duration, record,
        // continuous-record and progress views are hidden, and the favorite icon follows the
        // group's own favorite flag.
        if(item.type.equals("Group")){
            vh.groupIcon.setVisibility(View.VISIBLE);
            vh.channelTitle.setText(channel != null ? channel.getName() : null);
            vh.title.setText(program.getTitle());
            vh.date.setText(StringUtil.formatAirDate(program));
            vh.description.setText(program.getDescription());
            vh.duration.setVisibility(View.GONE);
            vh.favorite.setVisibility(item.program.favorite ? View.VISIBLE : View.GONE);
            vh.programRecord.setVisibility(View.GONE);
            vh.programContinuousRecord.setVisibility(View.GONE);
            vh.progress.setVisibility(View.GONE);

            vh.rowLayout.setOnClickListener((View v) -> {
                //handle group
                Intent groupIntent = new Intent(RecordingsAdapter.this.getContext(), RecordsGroupActivity.class);
                // The group screen gets the group id, this adapter's mode and the current search
                // keyword as extras.
                groupIntent.putExtra("group_id", item.id);
                groupIntent.putExtra("mode", RecordingsAdapter.this.mode);
                groupIntent.putExtra("search_keyword", RecordingsAdapter.this.searchKeyword);
                RecordingsAdapter.this.activity.startActivity(groupIntent);
            });

            vh.rowLayout.setOnLongClickListener((View v) -> {
                this.showDeleteGroupDialog(item);
                return true;
            });
        }else{
            vh.groupIcon.setVisibility(View.GONE);
            vh.channelTitle.setText(channel != null ? channel.getName() : null);
            vh.title.setText(program.getTitle());
            vh.description.setText(program.getDescription());
            vh.date.setVisibility(View.VISIBLE);

            vh.date.setText(StringUtil.formatAirDate(program));
            vh.duration.setText(program.getDurationFormatted());
            vh.duration.setVisibility(View.VISIBLE);

            vh.rowLayout.setOnClickListener((View v) -> {
                //handle single program
                Intent detailsIntent = new Intent(RecordingsAdapter.this.getContext(), DetailsActivity.class);
                // Details are opened by the stored program's id, not by the group id.
                detailsIntent.putExtra("program_id", program.getId());
                RecordingsAdapter.this.activity.startActivity(detailsIntent);
            });

            vh.rowLayout.setOnLongClickListener((View v) -> {
                this.showDeleteSingleProgramDialog(item);
                return true;
            });

            vh.programRecord.setOnClickListener((View v) -> {
                // The status is checked when the click happens, so a program already recorded
                // ignores the tap; any other status is toggled through the activity.
                if(program.getStatus() != ProgramStatus.RECORDED) {
                    RecordingsAdapter.this.activity.toggleRecording(vh.programRecord, program);
                }
            });

            // Playhead and duration are compared in the same unit. When playhead is 0 or less the
            // bar is hidden; otherwise max is the duration and progress is clamped to it. For
            // example, duration 3600 and playhead 4000 show a full bar of 3600.
            int playHeadValue = program.getPlayheadPosition();
            int durationValue = program.getDuration();

            //Update playhead position
            if(playHeadValue > 0) {
                //Show progress
                vh.progress.setVisibility(View.VISIBLE);
                vh.progress.setMax(durationValue);
                if(playHeadValue < durationValue) {
                    vh.progress.setProgress(playHeadValue);
                }
                else {
                    vh.progress.setProgress(durationValue);
                }
            }
            else {
                //Hide progress
                vh.progress.setVisibility(View.GONE);
            }

            if(program.isFavorite()){
                vh.favorite.setVisibility(View.VISIBLE);
            }else{
                vh.favorite.setVisibility(View.GONE);
            }

            // Only RECORDING and SCHEDULED programs get the continuous-record button. A continuous
            // one shows only the red icon with the record button hidden; otherwise the record
            // button and a gray continuous icon are both shown.
            switch (program.getStatus()) {
                case RECORDING:
                case SCHEDULED:
                    if(program.isContinuousRecord()) {
                        vh.groupIcon.setVisibility(View.GONE);
                        vh.programRecord.setVisibility(View.GONE);
                        vh.programContinuousRecord.setVisibility(View.VISIBLE);
                        vh.programContinuousRecord.setImageResource(R.drawable.continuous_recording_red_selector);
                    }
                    else {
                        vh.programRecord.setVisibility(View.VISIBLE);
                        vh.programContinuousRecord.setVisibility(View.VISIBLE);
                        vh.programContinuousRecord.setImageResource(R.drawable.continuous_recording_gray_selector);
                        RecordingUtil.updateRecordStatus(program, vh.programRecord);
                    }

                    // The status is checked again at click time because it may have changed since
                    // the row was bound. Before the flag flips, the pressed image is shown only
                    // when continuous recording is being turned on. The change is saved to the
                    // database first, then sent to the recording service.
                    vh.programContinuousRecord.setOnClickListener((View v) -> {
                        if((program.getStatus() == ProgramStatus.SCHEDULED) ||
                                (program.getStatus() == ProgramStatus.RECORDING)) {

                            if(!program.isContinuousRecord()) {
                                vh.programContinuousRecord.setImageResource(R.drawable.continuous_recording_pressed);
                            }

                            // toggle continuous recording flag
                            program.setContinuousRecord(!program.isContinuousRecord());
                            this.database.updateRecording(program);
                            this.recordingService.updateRecording(program, false);
                        }
                    });
                    break;
                default:
                    // For every other status the record icon is set from the program and the
                    // continuous button is hidden, so any listener left from an earlier bind
                    // cannot be reached.
                    RecordingUtil.updateRecordStatus(program, vh.programRecord);
                    vh.programContinuousRecord.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Nullable
    private String getProgramThumbnail(RecordingGroup item) {
        String programThumbnailUrl = item.program.thumbnailUrl;
        if(TextUtils.isEmpty(programThumbnailUrl)){
            Program programById = this.database.getProgram(item.program.programUid);
            if(programById != null){
                programThumbnailUrl = programById.getThumbnailURL();
            }
        }
        return programThumbnailUrl;
    }

    @Nullable
    private String getChannelUrl(RecordingGroup item, Program program, Channel channel) {
        String channelUrl = item.program.channelInfo.thumbnailUrl;
        try {
            Channel programChannel = this.channelService.getChannel(program.getChannelId());
            channelUrl = programChannel.getIconUrl();
        }
        catch (NullPointerException e) {
            Log.e(LOG_TAG, "Failed to get channel icon", e);
        }

        if(TextUtils.isEmpty(channelUrl) && channel != null) {
            channelUrl = channel.getIconUrl();
        }
        return channelUrl;
    }

    /**
     * Confirming loads the stored program, resets its recording status and removes the group from
     * this.items, which is the list given to updateItems, so that caller's list changes too. The
     * service delete is then called with false, and any exception from it is only logged.
     */
    private void showDeleteSingleProgramDialog(final RecordingGroup item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setTitle(R.string.message_title);
        builder.setMessage(item.program.title);
        builder.setPositiveButton(R.string.records_delete_single_program, (DialogInterface dialog, int which) -> {
            Program programToRemove = this.database.getProgram(item.program.programUid);
            programToRemove.resetRecordingStatus();
            this.items.remove(item);
            try {
                this.recordingService.deleteRecording(programToRemove, false);
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "Failed to delete single recording", e);
            }
        });
        // Cancel has no listener, so dismissing the dialog changes nothing.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private void showDeleteGroupDialog(final RecordingGroup item) {
        // The message is formatted from a string resource with the group's title.
        String deleteFolderText = RecordingsAdapter.this.activity.getString(R.string.message_delete_folder, item.title);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setTitle(com.valtavo.matkatv.R.string.message_title);
        builder.setMessage(deleteFolderText);
        // On confirm the group is removed from both the unfiltered list and the displayed rows,
        // and the list redraws before the service deletion starts. If that deletion later fails,
        // the row stays removed.
        builder.setPositiveButton(com.valtavo.matkatv.R.string.delete, (DialogInterface dialog, int which) -> {
            this.items.remove(item);
            this.remove(item);
            this.notifyDataSetChanged();
            this.deleteGroup(item);
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * The start-time window follows the mode. Recorded takes programs starting up to now, and
     * Favorites does the same but only favorites. Incoming takes programs starting from now on.
     * Any other mode sends no bounds, and now comes from DateUtil.getUtcSeconds.
     */
    private void deleteGroup(RecordingGroup group) {
        Date today = new Date();
        Long fromStartTimeUtc = null;
        Long toStartTimeUtc = null;
        Boolean favorite = null;

        switch (this.mode) {
            case Recorded:
            case Favorites:
                toStartTimeUtc = DateUtil.getUtcSeconds(today);
                if(this.mode == RecordingsFragment.Mode.Favorites) {
                    favorite = true;
                }
                break;
            case Incoming:
                fromStartTimeUtc = DateUtil.getUtcSeconds(today);
                break;
            default:
                break;
        }

        // The group's programs are fetched on an IO thread and handled on the main thread, so the
        // database update and the event dispatch happen on the UI thread.
        this.recordingService
            .getRecordingsFromGroup(group.id, fromStartTimeUtc, toStartTimeUtc, favorite, null, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<List<Program>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(List<Program> programs) {
                    // Each program's recording status is reset before deletion, and these reset
                    // programs are what updatePrograms writes locally. With an empty result the
                    // loop does nothing, but the delete, update and event still run.
                    for (Program program : programs) {
                        program.resetRecordingStatus();
                    }

                    // The database is updated even if the service delete throws.
                    // SINGLE_RECORD_UPDATE goes out only after that local update.
                    try {
                        recordingService.deleteRecording(programs);
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, "Failed to delete group recording", e);
                    }

                    database.updatePrograms(programs);
                    eventBus.dispatchEvent(EventBus.SINGLE_RECORD_UPDATE);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed fetch is only logged: nothing is deleted and the database is left
                    // unchanged.
                    Log.e(LOG_TAG, "Failed to delete group recordings", e);
                }
            });
    }

    /**
     * Copies the input, so the caller's list is never changed. A null or empty keyword keeps every
     * item. Title and keyword are both lowercased, so the match ignores case.
     */
    private List<RecordingGroup> filterItems(List<RecordingGroup> items){
        List<RecordingGroup> itemsToFilter = new ArrayList<>(items);
        List<RecordingGroup> itemsToReturn = new ArrayList<>();
        if(this.searchKeyword != null && !this.searchKeyword.isEmpty()){
            for (RecordingGroup item: itemsToFilter) {
                // The match uses each group's program title, not the group's own title, and
                // matches a substring: the keyword "News" keeps "Evening news".
                if(item.program.title.toLowerCase().contains(this.searchKeyword.toLowerCase())){
                    itemsToReturn.add(item);
                }
            }
        }else{
            itemsToReturn.addAll(itemsToFilter);
        }
        return itemsToReturn;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and then reused through
     * the view tag on every later bind.
     */
    static class ViewHolder {
        final View rowLayout;

        final ImageView programThumbnail;
        final ImageView channel;
        final ImageView programRecord;
        final ImageView programContinuousRecord;
        final ImageView groupIcon;

        final TextView title;
        final TextView channelTitle;
        final TextView date;
        final TextView duration;
        final ImageView favorite;
        final CheckBox checkForDeletion;
        final TextView description;

        final ProgressBar progress;

        ViewHolder(View view){
            this.rowLayout = view.findViewById(R.id.recording_item_root_layout);

            this.programThumbnail = view.findViewById(R.id.recording_thumbnail);
            this.channel = view.findViewById(R.id.recording_channel_icon);

            this.title = view.findViewById(R.id.recording_program_title);
            this.channelTitle = view.findViewById(R.id.recording_channel_title);
            this.date = view.findViewById(R.id.recording_program_date);
            this.duration = view.findViewById(R.id.recording_program_duration);
            this.favorite = view.findViewById(R.id.recording_favorite);
            this.checkForDeletion = view.findViewById(R.id.recording_checkbox);
            this.description = view.findViewById(R.id.recording_program_description);
            this.progress = view.findViewById(R.id.recording_program_progress);

            this.programRecord = view.findViewById(R.id.recording_record);
            this.programContinuousRecord = view.findViewById(R.id.recording_continuous_record);
            this.groupIcon = view.findViewById(R.id.recording_group);
        }
    }
}
