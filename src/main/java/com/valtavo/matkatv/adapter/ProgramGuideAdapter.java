/*
 * Feeds a list view with one channel's program guide, built from a mixed list of Date, Program and
 * Channel entries that may include nulls. Each entry is drawn as a date row, an ordinary program
 * row or a larger "live" row, and the type depends on the entry's class and its position. Row and
 * button clicks open program details, toggle recordings through the hosting BaseActivity, or go
 * through onProgramRowLiveClick, which plays the channel, asks for login or opens a purchase
 * screen. The header callbacks for ProgramGuideLayout treat every position from 1 onward as
 * belonging to one header at position 1.
 */
package com.valtavo.matkatv.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.activity.DetailsActivity;
import com.valtavo.matkatv.activity.ProductDetailsActivity;
import com.valtavo.matkatv.activity.ProductListActivity;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.HybrisProduct;
import com.valtavo.matkatv.data.LiveChannel;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.data.ProgramStatus;
import com.valtavo.matkatv.data.VodProduct;
import com.valtavo.matkatv.db.DatabaseHelper;
import com.valtavo.matkatv.service.ChannelService;
import com.valtavo.matkatv.service.HybrisService;
import com.valtavo.matkatv.service.RecordingService;
import com.valtavo.matkatv.util.ChannelUtil;
import com.valtavo.matkatv.util.DialogUtil;
import com.valtavo.matkatv.util.RecordingUtil;
import com.valtavo.matkatv.widget.ProgramGuideLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProgramGuideAdapter extends BaseAdapter
        implements ProgramGuideLayout.HeaderIndexer, ProgramGuideLayout.HeaderHeightListener {

    private final String LOG_TAG = ProgramGuideAdapter.class.getSimpleName();

    /**
     * Request code for DetailsActivity launches, distinct from the 9001 used for the purchase
     * screens, so the two kinds of result can be told apart.
     */
    private static final int DETAILS_REQUEST_CODE = 1;

    /**
     * These are taken from the App instance in the constructor, so the activity's application must
     * be an App or the cast there throws.
     */
    private final DatabaseHelper database;
    private final LayoutInflater inflater;
    private final BaseActivity activity;
    private final Channel channel;
    /**
     * Wraps the adapter's channel. getViewProgramRowLive sets its current program on each bind,
     * and the play button passes this same object to onProgramRowLiveClick, so it carries
     * whichever live Program was bound most recently.
     */
    private final LiveChannel liveChannel;
    private final Settings settings;
    private final HybrisService hybrisService;
    private final ChannelService channelService;
    private final RecordingService recordingService;

    /**
     * TYPE_MAX_COUNT is reported by getViewTypeCount, and ListView requires every type returned by
     * getItemViewType to lie in the range from 0 to that count minus one, so it must stay one
     * above the highest type.
     */
    private static final int TYPE_DATE_ROW = 0;
    private static final int TYPE_PROGRAM_ROW = 1;
    private static final int TYPE_PROGRAM_ROW_LIVE = 2;
    private static final int TYPE_MAX_COUNT = TYPE_PROGRAM_ROW_LIVE + 1;

    /**
     * Date entries become date rows, Channel entries and the Program at liveProgramPosition become
     * live rows, and other Programs become program rows. The list is kept by reference and handed
     * out by getPrograms, so callers can change it and then notify the adapter.
     */
    private List<Object> programs;
    /**
     * Set to 1 in the constructor and never reassigned in this class, so the live row is always
     * the entry at position 1.
     */
    private int liveProgramPosition;

    /**
     * TIME_FORMAT gives 24-hour times such as 21:05. DATE_FORMAT gives the full weekday name and
     * an unpadded day.month in the default locale, such as "Friday 7.6" in English.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE d.M");


    /**
     * Package-private, so instances are created only from this package. The activity supplies the
     * inflater and, through its App, all shared services.
     */
    ProgramGuideAdapter(BaseActivity activity, List<Object> programs, Channel channel) {
        this.activity = activity;


        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        App app = (App) activity.getApplication();
        database = app.database;
        channelService = app.channelService;
        hybrisService = app.hybrisService;
        settings = app.settings;
        recordingService = app.recordingService;

        this.channel = channel;
        this.programs = programs;
        liveChannel = new LiveChannel();
        liveChannel.setChannel(channel);
        liveProgramPosition = 1;
    }

    public List<Object> getPrograms() { return programs; }

    public Channel getChannel() { return channel; }

    @Override
    public void onHeaderHeightChanged(int headerHeight) {
        // Only logs the new height; the adapter's layout does not depend on it.
        Log.d(LOG_TAG, "ProgramGuideLayout.onHeaderHeightChanged: " + headerHeight);
    }

    @Override
    public int getHeaderItemsNumber(int headerIndex) {
        // Header 1 counts every entry except positions 0 and 1, so a list of 10 entries reports 8.
        // With fewer than two entries the result is zero or negative. Every other header index
        // returns -1.
        switch (headerIndex) {
            case 1:
                return programs.size() - 2;
            default:
                return -1;
        }
    }

    /**
     * Caches the child views of a program row and is stored as the row's tag, so a recycled row
     * skips the findViewById lookups. getViewProgramRow reuses a row only when its tag is this
     * type.
     */
    public static class ProgramViewHolder {
        public final TextView programTitle;
        public final TextView programDate;
        public final ImageView programFavorite;
        public final ImageView programRecord;
        public final ImageView groupIcon;

        public ProgramViewHolder(View view) {
            programTitle = view.findViewById(R.id.program_name);
            programDate = view.findViewById(R.id.program_date);
            programFavorite = view.findViewById(R.id.program_favorite);
            programRecord = view.findViewById(R.id.program_record);
            groupIcon = view.findViewById(R.id.program_group);
        }
    }

    /**
     * Holder for the live row layout, reused only when a recycled row's tag is this type.
     */
    public static class LiveProgramViewHolder {
        public final TextView programTitle;
        public final TextView programDate;
        public final ProgressBar progressBar;
        public final ImageView programRecord;
        public final ImageView programPlay;
        public final ImageView channelIcon;

        public LiveProgramViewHolder(View view) {
            programTitle = view.findViewById(R.id.program_guide_live_name);
            programDate = view.findViewById(R.id.program_guide_live_date);
            progressBar = view.findViewById(R.id.program_guide_live_progress);
            programRecord = view.findViewById(R.id.program_guide_live_record);
            programPlay = view.findViewById(R.id.program_guide_live_play);
            channelIcon = view.findViewById(R.id.program_guide_live_channel_icon);
        }
    }

    /**
     * Holder for a date row, with a single TextView.
     */
    public static class DateRowViewHolder {
        public final TextView date;

        public DateRowViewHolder(View view) {
            date = view.findViewById(R.id.date);
        }
    }



    /**
     * The login dialog appears only when the user is neither logged in nor authorized for the
     * channel; a logged-in user without access goes on to the purchase flow. LiveTvClickListener
     * takes the same decision for the live TV lists.
     */
    public static void onProgramRowLiveClick(BaseActivity activity, LiveChannel liveChannel){
        App app = (App) activity.getApplication();
        Settings settings = app.settings;
        DatabaseHelper database = app.database;
        HybrisService hybrisService = app.hybrisService;
        Channel channel = liveChannel.getChannel();
        // if not logged in, show login dialog
        if (!settings.isUserLoggedIn() && !channel.isUserAuthorized()) {
            activity.showLoginOrCreateAccountDialog(R.string.details_dialog_text_livetv);
            return;
        }
        // An authorized user goes straight to the player, whether or not they are logged in.
        if (channel.isUserAuthorized()) {
            activity.startActivity(ChannelUtil.getChannelPlayerIntent(activity, liveChannel));
        } else {
            if (activity != null) {
                // Only the channel's locally stored products whose hybris id is also a key in the
                // HybrisService product map are offered. For example, three stored products with
                // one id in the map lead to the single-product screen.
                List<VodProduct> products = database.getProducts(channel.getId());
                Map<String, HybrisProduct> productsList = hybrisService.getProductsList();
                List<String> productsAvailable = new ArrayList<>();
                for (int i = 0; i < products.size(); i++) {
                    String hybrisId = products.get(i).getHybrisId();
                    HybrisProduct product = productsList.get(hybrisId);
                    if (product != null) {
                        productsAvailable.add(hybrisId);
                    }
                }
                // With no product to offer, a message appears only if the channel has streams;
                // otherwise the click does nothing.
                if (productsAvailable.isEmpty()) {
                    if(channel.getStreams().size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.premium_channel_purchase_message);
                        builder.setPositiveButton(android.R.string.ok, null);
                        DialogUtil.showAlertDialog(builder.create());
                    }
                } else {
                    Intent intent = null;
                    if (productsAvailable.size() == 1) {
                        intent = new Intent(activity, ProductDetailsActivity.class);
                        intent.putExtra("hybris_id", productsAvailable.get(0));
                        intent.putExtra("details_available", false);
                        activity.startActivityForResult(intent, 9001);
                    } else {
                        intent = new Intent(activity, ProductListActivity.class);
                        intent.putStringArrayListExtra("hybris_id", (ArrayList<String>) productsAvailable);
                        activity.startActivityForResult(intent, 9001);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Counts every entry, date and channel rows included, not only programs.
        return programs.size();
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The checks run in order, so a Date at position 1 still gets a date row. For [Date, Program
     * A, Program B] the types are date, live, program. A null entry, and any non-Date entry in a
     * one-entry list, also get the live row.
     */
    private int getViewType(Object item, int position) {
        if (item instanceof Date) {
            return TYPE_DATE_ROW;
        } else if (item instanceof Channel) {
            return TYPE_PROGRAM_ROW_LIVE;
        } else if (item instanceof Program && position == liveProgramPosition) {
            return TYPE_PROGRAM_ROW_LIVE;
        } else if(item == null){
            return TYPE_PROGRAM_ROW_LIVE;
        } else if(getCount() == 1) {
            return TYPE_PROGRAM_ROW_LIVE;
        } else {
            return TYPE_PROGRAM_ROW;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same helper as getView, so the recycled view ListView passes in has been built
        // for the same type.
        return getViewType(getItem(position), position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Object item = programs.get(position);
        // Each helper still checks the recycled row's tag before reusing it and inflates a fresh
        // row when the tag does not match.
        switch (getViewType(item, position)) {
            case TYPE_DATE_ROW:
                rowView = getViewDateRow(position, rowView, item);
                break;
            case TYPE_PROGRAM_ROW:
                rowView = getViewProgramRow(position, rowView, item);
                break;
            case TYPE_PROGRAM_ROW_LIVE:
                rowView = getViewProgramRowLive(position, rowView, item);
                break;
        }
        return rowView;
    }

    @NonNull
    private View getViewDateRow(int position, View convertView, Object item) {
        View rowView;
        DateRowViewHolder holder = null;
        if (((convertView != null) ? convertView.getTag() : null) instanceof DateRowViewHolder) {
            holder = (DateRowViewHolder) convertView.getTag();
            rowView = convertView;
        } else {
            rowView = inflater.inflate(R.layout.program_guide_date_row, null);
            holder = new DateRowViewHolder(rowView);
            rowView.setTag(holder);
        }
        // If the entry is not a Date, this cast throws a ClassCastException.
        Date date = (Date) item;
        if (date == null) {
            date = (Date) getItem(position);
        }
        holder.date.setText(DATE_FORMAT.format(date));
        return rowView;
    }


    @NonNull
    private View getViewProgramRow(int position, View convertView, Object item) {
        View rowView; // TYPE_PROGRAM_ROW
        ProgramViewHolder holder = null;
        if (((convertView != null) ? convertView.getTag() : null) instanceof ProgramViewHolder) {
            holder = (ProgramViewHolder) convertView.getTag();
            rowView = convertView;
        } else {
            rowView = inflater.inflate(R.layout.program_guide_row, null);
            holder = new ProgramViewHolder(rowView);
            rowView.setTag(holder);
        }

        // holder is assigned in both branches above and so is not effectively final; the lambdas
        // below need this final copy.
        ProgramViewHolder finalHolder = holder;
        Program program = (Program) item;
        if (program == null) {
            program = (Program) getItem(position);
        }

        // The listeners are set again on every bind, so a recycled row never keeps handlers for
        // its previous program. They capture only the id.
        final String id = program.getId();

        rowView.setOnClickListener(v -> {
            Log.d(LOG_TAG, "TYPE_PROGRAM_ROW:background.OnClickListener()");
            if(id != null){
                startDetailActivity(id);
            }
        });

        holder.programRecord.setOnClickListener(v -> {
            Log.d(LOG_TAG, "TYPE_PROGRAM_ROW:programRecord.OnClickListener()");
            // The program is reloaded from the database by id at click time rather than taken from
            // the bound object, so the current status decides the action.
            Program clickedProgram = database.getProgram(id);
            // A recorded program shows the play icon here: it opens the details, which play it.
            if (clickedProgram.getStatus() == ProgramStatus.RECORDED) {
                startDetailActivity(id);
            } else {
                activity.toggleRecording(finalHolder.programRecord, clickedProgram);
            }
        });

        holder.groupIcon.setOnClickListener(v -> {
            Program clickedProgram = database.getProgram(id);
            // Only scheduled or recording programs can switch continuous recording. The pressed
            // image is set only when switching it on, and the new flag is saved to the database
            // before being sent to recordingService with false.
            if (clickedProgram.getStatus() == ProgramStatus.SCHEDULED || clickedProgram.getStatus() == ProgramStatus.RECORDING) {
                if(!clickedProgram.isContinuousRecord()) {
                    finalHolder.groupIcon.setImageResource(R.drawable.continuous_recording_pressed);
                }
                clickedProgram.setContinuousRecord(!clickedProgram.isContinuousRecord());
                database.updateRecording(clickedProgram);
                recordingService.updateRecording(clickedProgram, false);
            }
        });

        // Both icons are hidden first because a recycled row may still show them from an earlier
        // program.
        holder.groupIcon.setVisibility(View.GONE);
        holder.programFavorite.setVisibility(View.GONE);

        holder.programTitle.setText(program.getTitle());
        holder.programDate.setText(TIME_FORMAT.format(program.getAirDate()));

        // record & favorite
        if (this.channel.isRecordingCommercial()) {
            if(program.getStatus() == ProgramStatus.SCHEDULED || program.getStatus() == ProgramStatus.RECORDING) {
                if (program.isFavorite()) {
                    holder.programFavorite.setVisibility(View.VISIBLE);
                    holder.programFavorite.setImageResource(R.drawable.icon_star_favorite);
                } else {
                    holder.programFavorite.setImageResource(android.R.drawable.star_off);
                    holder.programFavorite.setVisibility(View.GONE);
                }
            } else {
                holder.programFavorite.setVisibility(View.GONE);
            }
            holder.groupIcon.setVisibility(View.GONE);
            // A continuous recording shows the red continuous icon on the record button and hides
            // the group icon. A single scheduled or recording program shows the gray group icon,
            // and RecordingUtil sets the record icon. A recorded program shows the play icon,
            // which the record listener turns into a details launch.
            switch(program.getStatus()){
                case SCHEDULED:
                case RECORDING:
                    if(program.isContinuousRecord()) {
                        holder.groupIcon.setVisibility(View.GONE);
                        holder.programRecord.setImageResource(R.drawable.continuous_recording_red_selector);
                    } else {
                        holder.groupIcon.setVisibility(View.VISIBLE);
                        holder.groupIcon.setImageResource(R.drawable.continuous_recording_gray_selector);
                        RecordingUtil.updateRecordStatus(program, holder.programRecord);
                    }
                    break;
                case RECORDED:
                    holder.programRecord.setVisibility(View.VISIBLE);
                    holder.programRecord.setImageResource(R.drawable.ic_play);
                    break;
                default:
                    RecordingUtil.updateRecordStatus(program, holder.programRecord);
                    break;
            }
        } else {
            holder.programFavorite.setVisibility(View.GONE);
            holder.groupIcon.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the button's layout space.
            holder.programRecord.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }

    @NonNull
    private View getViewProgramRowLive(int position, View convertView, Object item) {
        View rowView = null; // TYPE_PROGRAM_ROW_LIVE
        LiveProgramViewHolder holder = null;
        if (((convertView != null) ? convertView.getTag() : null) instanceof LiveProgramViewHolder) {
            holder = (LiveProgramViewHolder) convertView.getTag();
            rowView = convertView;
        } else {
            rowView = inflater.inflate(R.layout.program_guide_live_row, null);
            holder = new LiveProgramViewHolder(rowView);
            rowView.setTag(holder);
        }
        if (item == null) {
            item = getItem(position);
        }
        if (item instanceof Program) {
            Program program = (Program) item;
            // This changes the shared liveChannel, so the play button on any live row passes the
            // program bound here most recently.
            liveChannel.setCurrentProgram(program);
            holder.programTitle.setText(program.getTitle());
            holder.programDate.setText(TIME_FORMAT.format(program.getAirDate()));
            holder.programDate.setVisibility(View.VISIBLE);
            holder.programPlay.setVisibility(View.GONE);

            // The duration is multiplied into milliseconds, so it is read as seconds. A program
            // that aired 15 minutes ago with a duration of 3600 gives 900000 / 3600000 = 0.25, and
            // the bar shows 25. A zero duration leaves progress at 0, which shows an empty bar.
            float dur = program.getDuration() * 1000;
            float progress = 0;
            if (dur != 0) {
                long time = System.currentTimeMillis() - program.getAirDate().getTime();
                progress = time / dur;
            }
            RecordingUtil.updateRecordStatus(program, holder.programRecord);
            // Row clicks open details. Record clicks are ignored once the program is recorded, and
            // for other statuses they toggle recording through the activity.
            rowView.setOnClickListener(v -> startDetailActivity(program.getId()));
            holder.programRecord.setOnClickListener(record -> {
                if (program.getStatus() != ProgramStatus.RECORDED) {
                    activity.toggleRecording(record, program);
                }
            });
            // A value below 0 (not started) or above 1 (already over) hides the bar.
            if (progress >= 0 && progress <= 1) {
                holder.progressBar.setProgress((int)(progress * 100));
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        } else if (item instanceof Channel)  {
            // A Channel entry shows only its name; its date, progress and record views are hidden.
            Channel channel = (Channel) item;
            holder.programTitle.setText(channel.getName());
            holder.programDate.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.programRecord.setVisibility(View.GONE);
        }
        // The icon and play state always come from the adapter's channel, looked up again in
        // channelService, not from the Channel entry itself.
        Channel ch = channelService.getChannel(channel.getId());
        Glide.with(activity).load(ch.getIconUrl()).into(holder.channelIcon);

        holder.programPlay.setOnClickListener(v -> onProgramRowLiveClick(activity, liveChannel));

        // Play, paid and record icons are adjusted only when the channel has an icon URL. A
        // channel with streams shows play (or the paid icon when the user is not authorized) and
        // hides record; one without streams shows record. Channels without commercial recording
        // hide record in either case.
        if(ch.getIconUrl() != null) {
            if(ch.getStreams().size() > 0) {
                holder.programPlay.setVisibility(View.VISIBLE);
                int iconId = ch.isUserAuthorized() ? R.drawable.ic_play : R.drawable.program_guide_paid_channel;
                holder.programPlay.setImageResource(iconId);
                holder.programRecord.setVisibility(View.GONE);
            } else {
                holder.programPlay.setVisibility(View.GONE);
                holder.programRecord.setVisibility(View.VISIBLE);
            }
            if(!ch.isRecordingCommercial())
                holder.programRecord.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * The program id goes in the "program_id" extra. The result comes back to the activity under
     * DETAILS_REQUEST_CODE.
     */
    private void startDetailActivity(String programId) {
        Intent intent = new Intent(activity, DetailsActivity.class);
        intent.putExtra("program_id", programId);
        activity.startActivityForResult(intent, DETAILS_REQUEST_CODE);
    }



    @Override
    public int getHeaderPositionFromItemPosition(int itemPosition) {
        // Every position from 1 up maps to the single header at position 1, matching
        // getHeaderItemsNumber. Position 0 has no header.
        if (itemPosition >= 1) {
            return 1;
        } else {
            return -1;
        }
    }
}
