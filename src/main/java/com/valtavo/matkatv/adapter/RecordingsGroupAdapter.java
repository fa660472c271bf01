/*
 * Binds a list of programs to recording rows, each showing thumbnail, channel, title, description,
 * air date, duration, watch progress and record controls. The adapter runs in one of two modes. In
 * View, a row tap opens the details screen and a long tap asks to delete that one program. In
 * Edit, a tap or the checkbox toggles the program's deletion mark and keeps checkedItems, a list
 * of marked ids, in step. checkedItems exists only in Edit mode: setMode creates or drops it, and
 * the bulk helpers set marks on the programs and fill that list when it exists.
 */
package com.valtavo.matkatv.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.activity.DetailsActivity;
import com.valtavo.matkatv.activity.RecordsGroupActivity;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.data.ProgramStatus;
import com.valtavo.matkatv.data.RecordingsGroup;
import com.valtavo.matkatv.db.DatabaseHelper;
import com.valtavo.matkatv.service.ChannelService;
import com.valtavo.matkatv.service.RecordingService;
import com.valtavo.matkatv.util.RecordingUtil;
import com.valtavo.matkatv.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * It is also registered as an item click listener, but row taps are handled by the listeners that
 * getView sets on each row.
 */
public class RecordingsGroupAdapter extends ArrayAdapter<Program> implements AdapterView.OnItemClickListener {
    private final static String LOG_TAG = RecordingsGroupAdapter.class.getSimpleName();
    
    private final BaseActivity activity;
    private final DatabaseHelper database;
    
    private final ChannelService channelService;
    private final RecordingService recordingService;
    /**
     * Starts in View; change it through setMode so that checkedItems is created or dropped along
     * with it.
     */
    private Mode mode = Mode.View;
    /**
     * Ids of programs marked for deletion; null outside Edit mode, so every write to it is guarded
     * by a null check.
     */
    private List<String> checkedItems = null;
    
    
    /**
     * The channel, recording and database services come from the App instance, so the activity's
     * application must be App or the cast fails.
     */
    public RecordingsGroupAdapter(BaseActivity activity, List<Program> programs) {
        super(activity, R.layout.item_recording, programs);
        this.activity = activity;
        
        App application = (App) activity.getApplication();
        this.database = application.database;
        this.channelService = application.channelService;
        this.recordingService = application.recordingService;
        
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
        final ViewHolder holder;
        // A fresh row hides the record, group and favorite icons until the status and favorite
        // checks below turn them on.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_recording, parent, false);
            holder = new ViewHolder(view);
            holder.programRecord.setVisibility(View.GONE);
            holder.groupIcon.setVisibility(View.GONE);
            holder.favorite.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        final Program item = getItem(position);
        String channelIconUrl = "";
        // If the lookup or the returned channel yields null, the NullPointerException is swallowed
        // and the icon URL stays empty.
        try {
            channelIconUrl = channelService.getChannel(item.getChannelId()).getIconUrl();
        } catch (NullPointerException e) {
            // ok
        }
        
        // Thumbnails
        String thumbnailUrl = item.getThumbnailURL();
        // A program without a thumbnail URL falls back to its stored copy in the database; the
        // placeholder is used only when neither has one.
        if (TextUtils.isEmpty(thumbnailUrl)) {
            Program dbProgram = this.database.getProgram(item.getId());
            if (dbProgram != null) {
                thumbnailUrl = dbProgram.getThumbnailURL();
            }
        }
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            Glide.with(this.activity).load(thumbnailUrl).into(holder.programThumbnail);
        } else {
            holder.programThumbnail.setImageResource(R.drawable.ic_program_placeholder);
        }
        
        // Channel icon
        Glide.with(this.activity).load(channelIconUrl).into(holder.channel);
        
        final Channel channel = this.database.getChannel(item.getChannelId());
        holder.channelTitle.setText(channel.getName());
        
        // Group icon
        holder.groupIcon.setVisibility(View.GONE);
        
        // Program title
        holder.title.setText(item.getTitle());
        
        // Program description
        holder.description.setText(item.getDescription());
        
        // Date
        holder.date.setVisibility(View.VISIBLE);
        holder.date.setText(StringUtil.formatAirDate(item));
        
        // Duration
        holder.duration.setText(item.getDurationFormatted());
        holder.duration.setVisibility(View.VISIBLE);
        
        // Favorite
        holder.favorite.setVisibility(View.GONE);
        
        // Captured for the listeners below so that they read the adapter's mode and checkedItems
        // at click time, not at bind time.
        final RecordingsGroupAdapter adapter = this;
        
        // Row layout
        holder.rowLayout.setOnClickListener(v -> {
            
            switch (adapter.mode) {
                case View:
                    // Start details activity
                    List<String> ids = new ArrayList<>();
                    // Ids are collected in list order, so the details screen gets the whole group,
                    // not just the tapped program.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ids.add(adapter.getItem(i).getId());
                    }
                    RecordingsGroup.getInstance().setProgramIds(ids);
                    
                    Intent intent = new Intent(adapter.getContext(), DetailsActivity.class);
                    intent.putExtra("program_id", item.getId());
                    this.activity.startActivity(intent);
                    break;
                case Edit:
                    if (adapter.checkedItems != null) {
                        item.setMarkedForDeletion(!item.isMarkedForDeletion());
                        if (item.isMarkedForDeletion()) {
                            adapter.checkedItems.add(item.getId());
                        } else {
                            // The loop removes every copy of the id, so the list never keeps an id
                            // whose program is unmarked.
                            while (adapter.checkedItems.contains(item.getId())) {
                                adapter.checkedItems.remove(item.getId());
                            }
                        }
                        // Redraw so the row's checkbox picks up the new mark in the Edit branch
                        // further down.
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            
        });
        
        // Record program button
        final ViewHolder recordHolder = holder;
        holder.programRecord.setOnClickListener(v -> {
            // Not set the continuous recording button on recorded recordings
            if (item.getStatus() != ProgramStatus.RECORDED) {
                // On a program that is not yet recorded, a set continuous flag is switched off and
                // saved to both the database and the recording service; otherwise the activity
                // toggles a normal recording.
                if (item.isContinuousRecord()) {
                    item.setContinuousRecord(!item.isContinuousRecord());
                    adapter.database.updateRecording(item);
                    adapter.recordingService.updateRecording(item, false);
                } else {
                    adapter.activity.toggleRecording(recordHolder.programRecord, item);
                }
            }
        });
        
        switch (this.mode) {
            case Edit:
                // Checkbox
                holder.checkForDeletion.setVisibility(View.VISIBLE);
                // Long taps are removed in Edit mode so they don't open the delete dialog while
                // the user is selecting.
                holder.rowLayout.setOnLongClickListener(null);
                break;
            case View:
                holder.checkForDeletion.setVisibility(View.GONE);
                holder.rowLayout.setOnLongClickListener(v -> {
                    if (adapter.activity instanceof RecordsGroupActivity) {
                        ((RecordsGroupActivity) adapter.activity).showDeleteSingleProgramDialog(item);
                    }
                    // Returning true consumes the long tap so no plain click follows it.
                    return true;
                });
                break;
        }
        
        // Progress bar
        int playHeadPositionSeconds = item.getPlayheadPosition();
        // The bar shows only when the playhead is past zero. Its progress is capped at the
        // duration. For example, a duration of 3600 with a playhead of 4000 draws a full
        // bar.
        int durationSeconds = item.getDuration();
        if (playHeadPositionSeconds > 0) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setMax(durationSeconds);
            if (playHeadPositionSeconds < durationSeconds) {
                holder.progress.setProgress(playHeadPositionSeconds);
            } else {
                holder.progress.setProgress(durationSeconds);
            }
        } else {
            holder.progress.setVisibility(View.GONE);
        }
        
        // Favorite was set to GONE above, so a recycled row shows the star only for favorites.
        if (item.isFavorite()) {
            holder.favorite.setVisibility(View.VISIBLE);
        }
        
        // Scheduled or ongoing recordings show the continuous-record toggle. It is red with the
        // single record button hidden when continuous is on; otherwise it is gray beside the
        // record button, whose look RecordingUtil sets from the status.
        switch (item.getStatus()) {
            case RECORDING:
            case SCHEDULED:
                if (item.isContinuousRecord()) {
                    holder.groupIcon.setVisibility(View.GONE);
                    holder.programRecord.setVisibility(View.GONE);
                    holder.programContinuousRecord.setVisibility(View.VISIBLE);
                    holder.programContinuousRecord.setImageResource(R.drawable.continuous_recording_red_selector);
                } else {
                    holder.programRecord.setVisibility(View.VISIBLE);
                    holder.programContinuousRecord.setVisibility(View.VISIBLE);
                    holder.programContinuousRecord.setImageResource(R.drawable.continuous_recording_gray_selector);
                    RecordingUtil.updateRecordStatus(item, holder.programRecord);
                }
                
                holder.programContinuousRecord.setOnClickListener(v -> {
                    // The status is read again when tapped, since the program object can change
                    // after the row was bound.
                    if (item.getStatus() == ProgramStatus.SCHEDULED || item.getStatus() == ProgramStatus.RECORDING) {
                        if (!item.isContinuousRecord()) {
                            // The pressed image shows only when switching continuous recording on;
                            // the toggled flag is then saved to the database and the recording
                            // service.
                            recordHolder.programContinuousRecord.setImageResource(R.drawable.continuous_recording_pressed);
                        }
                        item.setContinuousRecord(!item.isContinuousRecord());
                        adapter.database.updateRecording(item);
                        adapter.recordingService.updateRecording(item, false);
                    }
                });
                
                break;
            default:
                RecordingUtil.updateRecordStatus(item, holder.programRecord);
                holder.programContinuousRecord.setVisibility(View.GONE);
                // Other statuses hide the continuous toggle, and the record button stays only when
                // the channel allows commercial recording.
                if (!channel.isRecordingCommercial()) {
                    holder.programRecord.setVisibility(View.GONE);
                }
                break;
        }
        
        // Remove the old listener first
        holder.checkForDeletion.setOnCheckedChangeListener(null);
        // Outside Edit mode the checkbox is hidden, so its checked state is left as is.
        if (this.mode == Mode.Edit) {
            holder.checkForDeletion.setChecked(item.isMarkedForDeletion());
        }
        
        // Mirrors the row-tap logic in Edit mode, but sets the checkbox directly instead of
        // redrawing the list.
        holder.checkForDeletion.setOnClickListener(v -> {
            if (adapter.checkedItems != null) {
                item.setMarkedForDeletion(!item.isMarkedForDeletion());
                ((CheckBox) v).setChecked(item.isMarkedForDeletion());
                if (item.isMarkedForDeletion()) {
                    adapter.checkedItems.add(item.getId());
                } else {
                    while (adapter.checkedItems.contains(item.getId())) {
                        adapter.checkedItems.remove(item.getId());
                    }
                }
            }
        });
        
        return view;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Do nothing
    }
    
    public Mode getMode() {
        return mode;
    }
    
    /**
     * Entering Edit unmarks every program and starts an empty id list; leaving it drops the list
     * but leaves the programs' marks as they are.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (this.mode == Mode.Edit) {
            clearCheckedItems();
            this.checkedItems = new ArrayList<>();
        } else {
            this.checkedItems = null;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Returns null outside Edit mode; the list returned is the adapter's own field.
     */
    public List<String> getCheckedItems() {
        return this.checkedItems;
    }
    
    /**
     * Keeps the first program of each title-plus-description text and marks every later one whose
     * concatenated text has the same hashCode. For rows A, B, A with equal descriptions for the
     * two A rows, only the third row is marked.
     */
    public void markDuplicates() {
        clearCheckedItems();
        int size = getCount();
        List<Integer> hashList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Program p = getItem(i);
            String concatString = p.getTitle() + p.getDescription();
            Integer programHash = concatString.hashCode();
            if (!hashList.contains(programHash)) {
                hashList.add(programHash);
            } else {
                p.setMarkedForDeletion(true);
                if (this.checkedItems != null) {
                    this.checkedItems.add(p.getId());
                } else {
                    break;
                }
            }
        }
    }
    
    /**
     * Empties the list first so that each id is added exactly once by the marking pass.
     */
    public void checkAllItems() {
        if (this.checkedItems != null) {
            this.checkedItems.clear();
        }
        setCheckedForAll(true);
    }
    
    /**
     * Unmarks every program before emptying the list; it works in either mode.
     */
    public void clearCheckedItems() {
        setCheckedForAll(false);
        if (this.checkedItems != null) {
            this.checkedItems.clear();
        }
    }
    
    /**
     * Null items are skipped, and ids are added only when marking and only if the list exists.
     */
    private void setCheckedForAll(boolean flag) {
        for (int i = 0; i < getCount(); i++) {
            Program p = getItem(i);
            if (p != null) {
                p.setMarkedForDeletion(flag);
                if (this.checkedItems != null && flag) {
                    this.checkedItems.add(p.getId());
                }
            }
        }
    }
    
    /**
     * View is the default; Edit shows checkboxes and enables selection.
     */
    public enum Mode {
        View, Edit
    }
    
    /**
     * Looked up once per inflated row and stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    public static class ViewHolder {
        public final View rowLayout;
        public final ImageView programThumbnail;
        public final ImageView channel;
        public final TextView title;
        public final TextView channelTitle;
        public final TextView description;
        public final TextView date;
        public final TextView duration;
        public final ImageView favorite;
        public final CheckBox checkForDeletion;
        public final ProgressBar progress;
        public final ImageView programRecord;
        public final ImageView programContinuousRecord;
        public final ImageView groupIcon;
        
        public ViewHolder(View view) {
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
