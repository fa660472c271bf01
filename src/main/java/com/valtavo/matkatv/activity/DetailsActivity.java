/*
 * Shows one program's details, looked up by the id in the launching intent, and lets the user
 * play, record, favorite, delete or set continuous recording for it. onCreate binds the views and
 * toolbar buttons. showProgramDetails then re-reads the program from the database and fills the
 * texts, logos, playhead bar and retention info. updateActivity sets the play button and toolbar
 * state from the login state, the program status and the channel. Previous and next swap programId
 * through the RecordingsGroup singleton and reload in place. handleMessage reloads or reverts
 * state on event bus codes, and a playback subject subscription, disposed in onDestroy, also
 * triggers reloads.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.HybrisProduct;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.data.ProgramStatus;
import com.valtavo.matkatv.data.RecordingsGroup;
import com.valtavo.matkatv.model.MediaType;
import com.valtavo.matkatv.util.DialogUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.StringUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class DetailsActivity extends BaseActivity {

    private final String LOG_TAG = DetailsActivity.class.getSimpleName();

    /**
     * Intent extra key for the shown program's id; previous/next navigation rewrites this extra so
     * it stays in step with programId.
     */
    public static final String INTENT_PROGRAM_ID = "program_id";
    /**
     * Day and month print without leading zeros, then the four-digit year.
     */
    private static final SimpleDateFormat retentionTimeFormat = new SimpleDateFormat("d.M.yyyy");

    private TextView title;
    private TextView description;
    private ImageView channelLogo;
    private View programLogoLayout;
    private ImageView programLogo;
    private TextView date;
    private TextView duration;
    private ProgressBar playheadProgress;
    private Button playButton;
    private ImageButton menuItemDelete;
    private ImageButton menuItemFavorite;
    private ImageButton menuItemContinuousRecording;
    private View popupView;
    /**
     * Set when a touch outside the popup has just closed it, so that the click on the
     * continuous-recording button that follows does not reopen the popup at once.
     */
    private boolean isTouchHandled;
    private TextView remainingDays;
    private TextView remainingDate;
    private View remainingSeparator;

    private Program program;
    private String programId;
    private Channel channel;
    /**
     * Favorite flag of the shown program, copied from it in updateActivity and flipped
     * optimistically by onFavoriteClick.
     */
    private Boolean favorite;
    /**
     * These stay null until onCreateOptionsMenu runs, which is why updateActivity null-checks
     * them.
     */
    private MenuItem menuItemPrevious;
    private MenuItem menuItemNext;

    /**
     * Holds the playback subject subscription so onDestroy can dispose it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        initializeDrawer();

        title = findViewById(R.id.program_name);
        description = findViewById(R.id.program_description);
        channelLogo = findViewById(R.id.details_program_channel);
        programLogoLayout = findViewById(R.id.logo_layout);
        programLogo = findViewById(R.id.program_image);
        date = findViewById(R.id.program_date);
        duration = findViewById(R.id.program_duration);
        playheadProgress = findViewById(R.id.details_header_progress);
        playButton = findViewById(R.id.program_play_button);
        popupView = findViewById(R.id.popup_details_continuous);
        // Hidden until onContinuousRecordingClick shows it.
        popupView.setVisibility(View.GONE);
        isTouchHandled = false;
        remainingDays = findViewById(R.id.program_remaining_days);
        remainingDate = findViewById(R.id.program_remaining_date);
        remainingSeparator = findViewById(R.id.details_horizontal_separator);

        programId = getIntent().getStringExtra(INTENT_PROGRAM_ID);

        // Runs before the toolbar buttons are bound, so the updateActivity call inside it finds
        // them null; the call at the end of onCreate applies their state.
        showProgramDetails();

        Toolbar toolbar = findViewById(R.id.bottom_toolbar);
        menuItemDelete = toolbar.findViewById(R.id.action_delete);
        menuItemDelete.setOnClickListener(v -> onTrashClick());
        menuItemFavorite = toolbar.findViewById(R.id.action_favorite);
        menuItemFavorite.setOnClickListener(v -> onFavoriteClick());
        menuItemContinuousRecording = toolbar.findViewById(R.id.action_continuous_recording);
        menuItemContinuousRecording.setOnClickListener(v -> onContinuousRecordingClick());
        ImageButton menuItemSearch = toolbar.findViewById(R.id.action_search);
        menuItemSearch.setOnClickListener(v -> onSearchClick());

        // Applies the orientation layout at start, because onConfigurationChanged only reports
        // later changes.
        updateViewForOrientation(getResources().getConfiguration().orientation);
        updateActivity();
        setupCastMiniController();
        // Each emission reloads the program from the database, for example to refresh the playhead
        // bar after playback; the emitted value is ignored.
        Disposable disposable = logService.getRecordingPlaybackSubject().subscribe((ignore) -> {
            showProgramDetails();
        });
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items exist only from here on, so updateActivity runs again to set the
        // previous/next visibility and enabled state.
        getMenuInflater().inflate(R.menu.details, menu);
        menuItemPrevious = menu.findItem(R.id.action_previous);
        menuItemNext = menu.findItem(R.id.action_next);
        setupCastButton(menu, R.id.details_media_route);
        updateActivity();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_next:
                onNextClick();
                return true;

            case R.id.action_previous:
                onPreviousClick();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sees every touch before the child views do. A touch outside the popup's on-screen rectangle
     * hides a visible popup and sets isTouchHandled, or otherwise clears the flag. Touches inside
     * leave the flag as it is, and every event is still passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect contentArea = new Rect();
        popupView.getGlobalVisibleRect(contentArea);
        int x = (int)ev.getRawX(), y = (int)ev.getRawY();
        if (!contentArea.contains(x, y)) {
            boolean isMenuVisible = (popupView.getVisibility() == View.VISIBLE);
            if (isMenuVisible) {
                popupView.setVisibility(View.GONE);
                isTouchHandled = true;
            } else {
                isTouchHandled = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showProgramDetails() {
        // Re-read on each call so that status, playhead and favorite reflect the database rather
        // than a stale copy.
        program = database.getProgram(programId);
        if (program == null) {
            Log.e(LOG_TAG, "Failed to find program " + programId);
            // With no program the views keep what they showed before and updateActivity is
            // skipped.
            return;
        }

        title.setText(program.getTitle());
        description.setText(program.getDescription());
        date.setText(StringUtil.formatAirDate(program));
        // Fills the formatted duration into the localized duration string.
        duration.setText(String.format(getString(R.string.program_details_duration), program.getDurationFormatted()));

        channel = channelService.getChannel(program.getChannelId());
        // Loaded only for a known channel with a non-empty icon URL; otherwise the view keeps what
        // it already shows.
        if (channel != null && !TextUtils.isEmpty(channel.getIconUrl())) {
            Glide.with(this).load(channel.getIconUrl()).into(channelLogo);
        }

        // Bar shown only once playback has started; for example a duration of 3600 and a playhead
        // of 900 show it a quarter full.
        if (program.getPlayheadPosition() > 0) {
            playheadProgress.setVisibility(View.VISIBLE);
            playheadProgress.setMax(program.getDuration());
            playheadProgress.setProgress(program.getPlayheadPosition());
        } else {
            playheadProgress.setVisibility(View.GONE);
        }

        // With no thumbnail URL the whole logo block is hidden rather than left empty.
        if (!TextUtils.isEmpty(program.getThumbnailURL())) {
            setProgramLogo();
        } else {
            programLogoLayout.setVisibility(View.GONE);
        }

        updateRemainingTime();
        updateActivity();
    }

    /**
     * Shows the expiry info only for recorded programs with a positive retention time; every other
     * case hides the day count, the date and the separator.
     */
    private void updateRemainingTime() {
        boolean programRecorded = (program.getStatus() == ProgramStatus.RECORDED);
        if (programRecorded) {

            int retentionTime = program.getRetentionTime();
            boolean validRetentionTime = (retentionTime > 0);

            if (validRetentionTime) {
                // The day count shows only below 30: a retention of 12 shows the days and the
                // date, while 45 shows only the date.
                boolean retentionTimeWithinAMonth = (retentionTime < 30);
                if (retentionTimeWithinAMonth) {
                    remainingDays.setText(getString(R.string.recording_remaining_days, retentionTime));
                    remainingDays.setVisibility(View.VISIBLE);
                } else {
                    remainingDays.setVisibility(View.GONE);
                }

                // Expiry is today plus the retention in days; Calendar rolls the month and year as
                // needed, so 12 days from near a month's end lands in the next month.
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DATE, retentionTime);
                String dateString = retentionTimeFormat.format(c.getTime());
                remainingDate.setText(getString(R.string.recording_remaining_date, dateString));
                remainingDate.setVisibility(View.VISIBLE);

                remainingSeparator.setVisibility(View.VISIBLE);
            } else {
                remainingDays.setVisibility(View.GONE);
                remainingDate.setVisibility(View.GONE);
                remainingSeparator.setVisibility(View.GONE);
            }
        } else {
            remainingDays.setVisibility(View.GONE);
            remainingDate.setVisibility(View.GONE);
            remainingSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * The previous id comes from the RecordingsGroup singleton's ordering; null means there is
     * none and nothing changes.
     */
    private void onPreviousClick() {
        RecordingsGroup rg = RecordingsGroup.getInstance();
        String newId = rg.getPreviousProgramId(programId);
        if (newId != null) {
            programId = newId;
            // Keeps the activity's intent extra matching programId after navigating.
            getIntent().putExtra(DetailsActivity.INTENT_PROGRAM_ID, newId);
            showProgramDetails();
        }
    }

    private void onNextClick() {
        RecordingsGroup rg = RecordingsGroup.getInstance();
        // Same as onPreviousClick, in the other direction.
        String newId = rg.getNextProgramId(programId);
        if (newId != null) {
            programId = newId;
            getIntent().putExtra(DetailsActivity.INTENT_PROGRAM_ID, newId);
            showProgramDetails();
        }
    }

    /**
     * Refreshes only the playhead bar, from the in-memory program and without reading the database
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (program != null) {
            if (program.getPlayheadPosition() > 0) {
                playheadProgress.setVisibility(View.VISIBLE);
                playheadProgress.setMax(program.getDuration());
                playheadProgress.setProgress(program.getPlayheadPosition());
            } else {
                playheadProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateViewForOrientation(newConfig.orientation);
    }

    private void updateViewForOrientation(int orientation) {
        Log.d(LOG_TAG, "updateViewForOrientation: " + orientation);

        // The cast requires the image's parent to be a PercentRelativeLayout.
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams)programLogo.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        // Full width in portrait and half width in landscape; any other orientation value leaves
        // the width unchanged.
        switch(orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                info.widthPercent = 1.0f;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                info.widthPercent = 0.5f;
                break;
        }
        // Changing the percent info alone does not re-measure the view, so a layout pass is
        // requested.
        programLogo.requestLayout();

        // Phones hide the image in landscape, while tablets show it in both orientations.
        int detailsLogoVisibilityValue = (!isTablet() && (orientation == Configuration.ORIENTATION_LANDSCAPE)) ? View.GONE : View.VISIBLE;
        programLogo.setVisibility(detailsLogoVisibilityValue);
    }

    /**
     * A program that is not recorded goes to toggleRecording instead of playback. A recorded one
     * plays only after checkIsAuthorized passes, and the player gets the id, the playhead position
     * as a long, the media type, the title, the thumbnail and an analytics label.
     */
    public void onPlayClick(View v) {
        if (program == null) {
            Log.e(LOG_TAG, "Failed to find program " + programId);
            return;
        }

        if (program.getStatus() != ProgramStatus.RECORDED) {
            toggleRecording(v, program);
            return;
        }

        if (!checkIsAuthorized()) {
            return;
        }

        Intent intent = new Intent(this, TelviNexPlayerActivity.class);
        intent.putExtra("program_id", program.getId());
        intent.putExtra("playbackDuration", (long)program.getPlayheadPosition());
        intent.putExtra("media_type", MediaType.MEDIA_TYPE_RECORDING);
        intent.putExtra("title", program.getTitle());
        intent.putExtra("thumbnail_url", program.getThumbnailURL());
        // The label is the channel name, or an empty string for an unknown channel, then " - " and
        // the title.
        intent.putExtra("analytics_info", (channel != null ? channel.getName() : "")
                                          + " - "
                                          + program.getTitle());
        startActivity(intent);
    }

    /**
     * Sets defaults first, then the login- and status-dependent overrides, then the channel check
     * last. Later steps win over earlier ones, so reordering them changes what is shown.
     */
    private void updateActivity() {

        if (program == null) {
            Log.e(LOG_TAG, "Failed to find program " + programId);
            return;
        }

        favorite = program.isFavorite();
        RecordingsGroup rg = RecordingsGroup.getInstance();
        boolean enablePrevious = rg.canGoBack(programId);
        boolean enableNext = rg.canGoForward(programId);

        if (menuItemPrevious != null) {
            // Both arrows show whenever either direction exists, each enabled separately; on the
            // first item of a group, previous is visible but disabled.
            menuItemPrevious.setVisible(enablePrevious || enableNext);
            menuItemPrevious.setEnabled(enablePrevious);
        }
        if (menuItemNext != null) {
            menuItemNext.setVisible(enablePrevious || enableNext);
            menuItemNext.setEnabled(enableNext);
        }

        if (menuItemFavorite != null) {
            menuItemFavorite.setVisibility(View.VISIBLE);
        }
        if (menuItemDelete != null) {
            menuItemDelete.setVisibility(View.GONE);
        }

        updateFavorite();
        // Logged out, all toolbar actions except search and delete handling are hidden, and the
        // button offers recording only for programs that are on air or upcoming.
        if (! settings.isUserLoggedIn()) {
            if (menuItemPrevious != null) {
                menuItemPrevious.setVisible(false);
            }
            if (menuItemNext != null) {
                menuItemNext.setVisible(false);
            }
            if (menuItemContinuousRecording != null) {
                menuItemContinuousRecording.setVisibility(View.GONE);
            }
            if (menuItemContinuousRecording != null) {
                menuItemContinuousRecording.setVisibility(View.GONE);
            }
            if (menuItemFavorite != null) {
                menuItemFavorite.setVisibility(View.GONE);
            }
            playButton.setVisibility(View.INVISIBLE);
            if (program.isOnAirOrFuture()) {
                playButton.setText(R.string.state_record);
                playButton.setBackgroundResource(R.drawable.action_button_stroke_white);
                playButton.setTextColor(getResources().getColor(R.color.colorWhite));
                playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_record_white_24dp, 0 ,0 ,0);
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.INVISIBLE);
            }
        } else {
            playButton.setVisibility(View.VISIBLE);
            playButton.setEnabled(true);

            // A status without a case here keeps the button visible and enabled with whatever text
            // it had before.
            switch (program.getStatus()) {
                case NULL:
                case RECORDINGFAILED:
                    if (program.isOnAirOrFuture()) {
                        playButton.setText(R.string.state_record);
                        playButton.setBackgroundResource(R.drawable.action_button_stroke_white);
                        playButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_record_white_24dp, 0 ,0 ,0);
                    } else {
                        playButton.setVisibility(View.INVISIBLE);
                    }
                    if (menuItemContinuousRecording != null) {
                        menuItemContinuousRecording.setVisibility(View.GONE);
                    }
                    if (menuItemPrevious != null) {
                        menuItemPrevious.setVisible(false);
                    }
                    if (menuItemNext != null) {
                        menuItemNext.setVisible(false);
                    }
                    if (menuItemFavorite != null) {
                        menuItemFavorite.setVisibility(View.GONE);
                    }
                    break;

                case SCHEDULED:
                case RECORDING:
                    // Reads "recording" only when the program is still on air or upcoming and its
                    // air date has passed; a scheduled program that has not started yet reads "to
                    // be recorded".
                    int id = (program.isOnAirOrFuture()) && (program.getAirDate().getTime() < System.currentTimeMillis())
                                        ? R.string.state_recording
                                        : R.string.state_to_be_recorded;
                    playButton.setText(id);
                    playButton.setBackgroundResource(R.drawable.action_button_stroke_pink);
                    playButton.setTextColor(getResources().getColor(R.color.colorStrongPink));
                    playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_record_pink_24dp, 0 ,0 ,0);
                    if (menuItemPrevious != null) {
                        menuItemPrevious.setVisible(false);
                    }
                    if (menuItemNext != null) {
                        menuItemNext.setVisible(false);
                    }
                    if (menuItemFavorite != null) {
                        menuItemFavorite.setVisibility(View.GONE);
                    }
                    if (menuItemContinuousRecording != null) {
                        // Red icon when continuous recording is on, grey when it is off.
                        int resourceId = (program.isContinuousRecord())
                                ? R.drawable.continuous_recording_red_selector
                                : R.drawable.continuous_recording_gray_selector;
                        menuItemContinuousRecording.setImageResource(resourceId);
                        menuItemContinuousRecording.setVisibility(View.VISIBLE);
                        setVisible(true);
                    }
                    break;

                // While a request is pending the record button is greyed out and disabled.
                case REQUEST_SENT:
                    if (menuItemFavorite != null) {
                        menuItemFavorite.setVisibility(View.GONE);
                    }
                    playButton.setText(R.string.state_record);
                    playButton.setTextColor(getResources().getColor(R.color.colorGreyish));
                    playButton.setEnabled(false);
                    playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_record_grey_24dp, 0 ,0 ,0);
                    if (menuItemContinuousRecording != null) {
                        menuItemContinuousRecording.setVisibility(View.GONE);
                    }
                    break;

                // A recorded program gets the play icon and the delete and favorite buttons.
                case RECORDED:
                    if (menuItemDelete != null) {
                        menuItemDelete.setVisibility(View.VISIBLE);
                    }
                    playButton.setText(R.string.state_recorded);
                    playButton.setBackgroundResource(R.drawable.action_button_stroke_white);
                    playButton.setTextColor(getResources().getColor(R.color.colorWhite));
                    playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_white_24dp, 0 ,0 ,0);
                    if (menuItemFavorite != null) {
                        menuItemFavorite.setVisibility(View.VISIBLE);
                    }
                    if (menuItemContinuousRecording != null) {
                        menuItemContinuousRecording.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        date.setText(StringUtil.formatAirDate(program));
        // Fetched again into a local variable, which shadows the field. A known channel that
        // disallows recording hides the continuous button and hides the play button unless the
        // program is already recorded.
        Channel channel = channelService.getChannel(program.getChannelId());
        if ((channel != null) && !channel.isRecordingCommercial()) {
            if (menuItemContinuousRecording != null) {
                menuItemContinuousRecording.setVisibility(View.GONE);
            }
            if (program.getStatus() != ProgramStatus.RECORDED) {
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens search pre-filled with the program title.
     */
    private void onSearchClick() {
        if (program == null) {
            Log.e(LOG_TAG, "Failed to find program " + programId);
            return;
        }

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("search_text", program.getTitle());
        startActivity(intent);
    }

    private void setProgramLogo() {
        programLogoLayout.setVisibility(View.VISIBLE);
        // Glide is skipped when the tag stored under this key already equals the current thumbnail
        // URL.
        String loadedImage = (String)programLogo.getTag(R.drawable.application);

        if ((loadedImage == null) || !loadedImage.equals(program.getThumbnailURL())) {
            Glide.with(this)
                .load(program.getThumbnailURL())
                .dontAnimate()
                .into(programLogo);
        }
    }

    /**
     * Returns true only when the user is logged in and the license is valid. Logged out, it shows
     * the login or create-account dialog. With an invalid license, it opens the product page for
     * "TLNS2" when that key is in the product list, and shows a non-cancelable alert otherwise,
     * including when the list is null.
     */
    private boolean checkIsAuthorized() {

        if (!settings.isUserLoggedIn()) {
            showLoginOrCreateAccountDialog(R.string.details_dialog_text);
            return false;
        } else if (!settings.isLicenseValid()) {
            Map<String, HybrisProduct> products = hybrisService.getProductsList();
            if ((products != null) && products.containsKey("TLNS2")) {
                Intent intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("hybris_id", "TLNS2");
                intent.putExtra("details_available", false);
                startActivity(intent);
            } else {
                AlertDialog.Builder  builder = new AlertDialog.Builder (this);
                builder.setTitle(R.string.message_title);
                builder.setMessage(R.string.message_not_valid_license_recording);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, null);
                DialogUtil.showAlertDialog(builder.create());
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what carries the service event code
        switch (msg.what) {
            case EventBus.CONTINUOUS_RECORDING_UPDATED:
            case EventBus.RECORDED_PROGRAM_DELETED:
            {
                // Only the popup reset is posted to the UI thread; the reload and updateActivity
                // below run on the calling thread.
                runOnUiThread(() -> {
                    popupView.setVisibility(View.GONE);
                    isTouchHandled = false;
                });

                program = database.getProgram(programId);
                if (program != null) {
                    updateActivity();
                }
                return true;
            }

            case EventBus.RECORDS_SINGLE_RECORD_UPDATE_FINISHED:
                showProgramDetails();
                break;

            case EventBus.SET_FAVORITE_FINISHED:
                // Marks the result as OK for the activity that started this one.
                setResult(RESULT_OK);
                break;

            case EventBus.SET_FAVORITE_FAILED:
                // Reverts the optimistic toggle from onFavoriteClick in the flag, the icon and the
                // in-memory program; the database row written by that click is not rewritten here.
                favorite = !favorite;
                updateFavorite();
                program.setFavorite(favorite);
                break;

            case EventBus.SERVER_FATAL_ERROR:
            {
                AlertDialog.Builder  builder = new  AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.application_name));
                builder.setMessage(R.string.error_network);
                builder.setPositiveButton(android.R.string.ok, null);
                // Shown directly with show() rather than through DialogUtil.
                builder.create().show();
                return true;
            }

            case EventBus.RECORD_PROGRAM_FAIL:
            case EventBus.RECORD_PROGRAM_NOT_ENOUGH_SPACE:
            {
                // Re-applies the button state from the in-memory program without re-reading it.
                updateActivity();
                break;
            }

            // Reacts only when msg.obj is a String equal to the current program's uid, and only
            // while a program is loaded.
            case EventBus.RECORD_PROGRAM_SUCCESS:
            {
                if ((program != null) && (msg.obj instanceof String) && (msg.obj.equals(program.getUid()))) {
                    // Re-read by programId so the refreshed status drives updateActivity.
                    program = database.getProgram(programId);
                    if (program != null) {
                        updateActivity();
                    }
                }
                return true;
            }
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void setRequestSentStatus(Program program, View v) {
        Program p = new Program(program);
        p.setStatusHigh(ProgramStatus.REQUEST_SENT);
        database.updateRecording(p);
    }

    private void updateFavorite() {
        int imgId = favorite ? R.drawable.favorite_pink : R.drawable.favorite_white;

        if (menuItemFavorite != null) {
            menuItemFavorite.setImageResource(imgId);
        }
    }

    /**
     * Updates the icon, the in-memory program, the database and the recording service, in that
     * order. Does nothing while no program is loaded.
     */
    private void onFavoriteClick() {
        if (program == null) {
            Log.e(LOG_TAG, "Failed to find program " + programId);
            return;
        }

        // Optimistic: the UI and the database change before the service answers, and
        // SET_FAVORITE_FAILED flips the flag back.
        favorite = !favorite;
        updateFavorite();
        program.setFavorite(favorite);
        database.updateRecording(program);
        recordingService.setFavoriteForProgram(program, favorite);
    }

    private void onContinuousRecordingClick()
    {
        if (program == null) {
            Log.e(LOG_TAG, "Failed to find program " + programId);
            return;
        }

        // Toggle: tapping the button while the popup is open hides it in dispatchTouchEvent and
        // sets the flag, and this click then only clears the flag. Without that flag the same tap
        // would reopen the popup.
        if (isTouchHandled || (popupView.getVisibility() == View.VISIBLE)) {
            popupView.setVisibility(View.GONE);
            isTouchHandled = false;
            return;
        }

        isTouchHandled = false;
        CheckBox continuousCheckBox = popupView.findViewById(R.id.continuous_recording_checkbox);
        CheckBox autoDeleteCheckBox = popupView.findViewById(R.id.auto_deletion_checkbox);
        // The auto-delete box only makes sense with continuous recording on, so it is shown only
        // then.
        if (program.isContinuousRecord()) {
            continuousCheckBox.setVisibility(View.VISIBLE);
            continuousCheckBox.setChecked(true);
            autoDeleteCheckBox.setVisibility(View.VISIBLE);
            autoDeleteCheckBox.setChecked(program.isAutoDeleteRecord());
        } else {
            continuousCheckBox.setVisibility(View.VISIBLE);
            continuousCheckBox.setChecked(false);
            autoDeleteCheckBox.setVisibility(View.GONE);
        }

        // Listeners are set again each time the popup opens. A click that checks the box sets the
        // flag on. A click that unchecks it goes to toggleRecording.
        continuousCheckBox.setOnClickListener((v) -> {
            if (continuousCheckBox.isChecked()) {
                program.setContinuousRecord(true);
                database.updateRecording(program);
                recordingService.updateRecording(program, false);
                autoDeleteCheckBox.setVisibility(View.VISIBLE);
            } else {
                toggleRecording(v, program);
                autoDeleteCheckBox.setVisibility(View.GONE);
            }
        });

        // Applies the checkbox state to the program, the database and the recording service.
        autoDeleteCheckBox.setOnClickListener((v) -> {
            boolean autoDelete = autoDeleteCheckBox.isChecked();
            program.setAutoDeleteRecord(autoDelete);
            database.updateRecording(program);
            recordingService.updateRecording(program, true);
        });

        // Shown after the listeners are set, so the first tap on a box is handled.
        popupView.setVisibility(View.VISIBLE);
    }

    private void onTrashClick() {

        if (program == null) {
            Log.e(LOG_TAG, "Failed to find program " + programId);
            return;
        }

        // Status is captured before the confirm handler resets it to NULL, because
        // removeAndGoBackIfOldProgram needs the status from before the deletion.
        final ProgramStatus status = program.getStatus();
        AlertDialog.Builder builder = new  AlertDialog.Builder(this);
        builder.setMessage(R.string.details_confirm_delete);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                            try {
                                                // A failed service delete is only logged; the local
                                                // status reset, the database update and the
                                                // navigation still run.
                                                recordingService.deleteRecording(program, false);
                                            } catch (Exception e) {
                                                Log.e(LOG_TAG, "Record delete failed", e);
                                            }
                                            program.setStatusHigh(ProgramStatus.NULL);
                                            database.updateRecording(program);
                                            removeAndGoBackIfOldProgram(status);
                                         }
        );
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Runs only for a program that was recorded. When a previous item exists it navigates there
     * first and then removes the deleted id; otherwise it removes the id and closes the activity.
     */
    private void removeAndGoBackIfOldProgram(ProgramStatus status) {
        if (status == ProgramStatus.RECORDED) {   // Don't go back on sources in queued/failed state
            RecordingsGroup rg = RecordingsGroup.getInstance();
            // Local copy, because onPreviousClick overwrites the field with the new id before the
            // old one is removed.
            String programId = this.programId;
            if (rg.canGoBack(programId)) {
                // Navigates while the deleted id is still in the group, so the previous id is
                // found relative to it.
                onPreviousClick();
                rg.tryRemoveFromList(programId);
            } else {
                rg.tryRemoveFromList(programId);
                finish();
            }
         }
    }
}
