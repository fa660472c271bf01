/*
 * Shows one program-guide list per channel in a view pager. instantiateItem inflates a page, wires
 * swipe-to-refresh and scroll listeners, and builds that page's ProgramGuideAdapter from the
 * database on an IO thread, storing it in listAdapters by position. Each list mixes Date day
 * headers and Program rows, and the Channel itself can appear as a placeholder row after the first
 * header. loadProgramGuide fetches one more day through EpgService, and handleProgramsLoaded then
 * merges newly stored programs into every built list. updateCurrentProgram trims programs and
 * headers that have passed. dateToBeLoaded is shared by all pages: it is both the next day to
 * fetch and the cutoff for listed programs.
 */
package com.valtavo.matkatv.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.custom.SwipeRefreshLayoutBottom;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.db.DatabaseHelper;
import com.valtavo.matkatv.service.EpgService;
import com.valtavo.matkatv.widget.ProgramGuideLayout;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChannelPagerAdapter extends PagerAdapter {
    private final BaseActivity activity;
    private final LayoutInflater layoutInflater;
    /**
     * A slot stays null until updateProgramList's background build finishes, and updateChannels
     * resets every slot. The scroll listeners and the bulk update methods skip null slots.
     */
    private ProgramGuideAdapter[] listAdapters;
    private static final String LOG_TAG = "ChannelPagerAdapter";
    private List<Channel> channels;
    /**
     * loadProgramGuide fetches a day only if it lies fewer than this many whole days after today.
     */
    private static final int PROGRAM_GUIDE_DAYS_AHEAD = 7;
    /**
     * Programs airing at or after midnight of this day are left out of the lists. Each
     * instantiateItem resets it from the settings, and each EPG subscription moves it one day on.
     */
    private final Calendar dateToBeLoaded = Calendar.getInstance();
    /**
     * This field is static, so one value is shared by every instance and page; it holds the last
     * scroll state reported by any page whose adapter is built.
     */
    private static int currentScrollState;
    /**
     * Holds the layout whose spinner belongs to the load in flight; handleProgramsLoaded stops
     * that spinner and clears the field.
     */
    private SwipeRefreshLayoutBottom currentSwipeRefreshLayout;
    private boolean isSwipeRefreshEnabled = true;


    // Services
    private final DatabaseHelper database;
    private final EpgService epgService;
    private final Settings settings;
    /**
     * Only loadProgramGuide adds to this, so disposeSubscriptions cancels EPG loads but not the
     * background list builds.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public ChannelPagerAdapter(BaseActivity activity, List<Channel> channels) {
        super();
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        App app = (App) activity.getApplication();
        this.channels = channels;

        database = app.database;
        epgService = app.epgService;
        settings = app.settings;

        // One slot per channel lets each page find its adapter directly by its position.
        this.listAdapters = new ProgramGuideAdapter[channels.size()];
        for (int i=0; i<channels.size(); i++) {
            listAdapters[i] = null;
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object returned by instantiateItem is the page view itself, so identity is the test.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View currentPage = layoutInflater.inflate(R.layout.channel_pager_item, container, false);
        ListView programsList = currentPage.findViewById(android.R.id.list);
        ProgramGuideLayout programGuideLayout = currentPage.findViewById(R.id.programs_layout);

        SwipeRefreshLayoutBottom swipeRefreshLayout = currentPage.findViewById(R.id.swipe_refresh);
        currentPage.setTag(position);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.d(LOG_TAG, "Swiped to refresh");

            // When refresh is disabled, the spinner is stopped at once rather than left spinning.
            if (isSwipeRefreshEnabled) {
                loadProgramGuide(swipeRefreshLayout);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        programGuideLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(LOG_TAG, "ScrollState: " + scrollState);

                // Scroll events that arrive before this page's adapter is built are ignored.
                if (listAdapters[position] == null) {
                    return;
                }
                // This is written to the static field, so the latest state from any page decides
                // whether onScroll may load.
                currentScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listAdapters[position] == null)
                    return;
                // A list that fits on screen without scrolling never triggers a load.
                if (visibleItemCount == totalItemCount)
                    return;
                // This is true once the last row is visible. For example, first 10 plus 5 visible
                // is at least a total of 15.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                // A load already in flight, whether started by another page or by this one, blocks
                // a second load.
                boolean isRefreshing = ( currentSwipeRefreshLayout != null && currentSwipeRefreshLayout.isRefreshing()  ) || swipeRefreshLayout.isRefreshing();

                // Requiring a non-idle scroll state means a load starts only while the list is
                // being scrolled, not on scroll callbacks that come while it is idle.
                if (isSwipeRefreshEnabled && !isRefreshing && loadMore && currentScrollState != SCROLL_STATE_IDLE) {
                    loadProgramGuide(swipeRefreshLayout);
                }
            }
        });

        // A stored value of 0 means no date has been saved, so counting starts from now.
        Long programGuideDate = settings.getProgramGuideLoadedToDate();

        if (programGuideDate == 0)
            dateToBeLoaded.setTime(new Date());
        else
            dateToBeLoaded.setTimeInMillis(programGuideDate);

        // The day after the loaded-to date becomes both the first day to fetch and the cutoff. For
        // example, if the guide is loaded to the 10th, lists show programs before midnight at the
        // start of the 11th, and the 11th is requested next.
        dateToBeLoaded.add(Calendar.DAY_OF_YEAR, 1);

        // The list is built asynchronously, so the page is returned before its list is filled.
        updateProgramList(channels.get(position), position, programsList, programGuideLayout);

        container.addView(currentPage);
        // The container's tag ends up pointing at the page instantiated most recently.
        container.setTag(currentPage);

        return currentPage;
    }

    public void setIsSwipeRefreshEnabled(boolean isSwipeRefreshEnabled) {
        this.isSwipeRefreshEnabled = isSwipeRefreshEnabled;
    }

    /**
     * Every built adapter is dropped, so the bulk update methods skip all pages until each one is
     * instantiated again.
     */
    public void updateChannels(List<Channel> channels) {
        this.channels = channels;
        this.listAdapters = new ProgramGuideAdapter[channels.size()];

        for (int i = 0; i < channels.size(); i++) {
            listAdapters[i] = null;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The root view of channel_pager_item must be a RelativeLayout for this cast to succeed.
        container.removeView((RelativeLayout)object);
    }

    /**
     * For each built list, this removes programs that have ended and Date headers of days before
     * today. It notes the first program airing now and the channel placeholder row. It then fixes
     * the head of the list so that it starts with a Date, followed by the placeholder when the
     * next row is a future program.
     */
    public void updateCurrentProgram() {
        Date now = new Date();
        long nowMillis = now.getTime();
        // Milliseconds are kept here, but the comparison below uses whole seconds, so the leftover
        // milliseconds do not matter.
        Date startOfToday = (Date) now.clone();
        startOfToday.setHours(0);
        startOfToday.setMinutes(0);
        startOfToday.setSeconds(0);

        for (ProgramGuideAdapter programGuideAdapter : listAdapters) {
            if (programGuideAdapter != null) {
                // The list is changed in place, so the adapter sees every removal and insertion
                // directly; the cast requires getPrograms to return an ArrayList.
                ArrayList<Object> adapterPrograms = (ArrayList<Object>) programGuideAdapter.getPrograms();
                Iterator<Object> iterator = adapterPrograms.iterator();
                Program currentProgram = null;
                Channel channel = null;

                // Remove old data from program list... (expires)
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    if (object instanceof Program){
                        Program program = (Program)object;

                        long programStart = program.getAirDate().getTime();
                        // The duration is in seconds. For example, a start at 20:00 with 1800
                        // seconds ends at 20:30.
                        long programEnd = programStart + program.getDuration() * 1000;

                        // A program is checked both for expiry and for being current, so a running
                        // program is kept and may become currentProgram.
                        if (programEnd < nowMillis) {
                            iterator.remove();
                        }
                        if (currentProgram == null && programStart < nowMillis && programEnd > nowMillis) {
                            currentProgram = program;
                        }
                    } else if (object instanceof Channel) {
                        channel = (Channel)object;
                    } else if (object instanceof Date) {
                        Date adapterDate = (Date) ((Date) object).clone();
                        adapterDate.setHours(0);
                        adapterDate.setMinutes(0);
                        adapterDate.setSeconds(0);
                        long dateSeconds = adapterDate.getTime() / 1000;

                        // Comparing whole seconds ignores any millisecond difference between the
                        // two midnights.
                        if (dateSeconds < startOfToday.getTime() / 1000) {
                            iterator.remove();
                        }
                    }
                }

                // Once a program is airing, the channel placeholder row is no longer needed.
                if (currentProgram != null && channel != null) {
                    adapterPrograms.remove(channel);
                }

                // An emptied list gets the current time as its header, plus the channel as a
                // placeholder row.
                if (adapterPrograms.size() == 0) {
                    adapterPrograms.add(now);
                    adapterPrograms.add(programGuideAdapter.getChannel());
                } else if (!(adapterPrograms.get(0) instanceof Date)) {
                    if (currentProgram != null) {
                        adapterPrograms.add(0, (Date) currentProgram.getAirDate().clone());
                    } else {
                        // With nothing airing, now becomes the header, and the placeholder goes
                        // before a first program that starts later.
                        adapterPrograms.add(0, now);
                        if (adapterPrograms.size() >= 2)
                        {
                            Object object = adapterPrograms.get(1);

                            if (object instanceof Program && ((Program) object).getAirDate().compareTo(now) > 0) {
                                adapterPrograms.add(1, programGuideAdapter.getChannel());
                            }
                        }
                    }
                } else if (adapterPrograms.size() >= 2) {
                    Object object = adapterPrograms.get(1);

                    if (object instanceof Program && ((Program) object).getAirDate().compareTo(now) > 0) {
                        adapterPrograms.add(1, programGuideAdapter.getChannel());
                    }
                }

                programGuideAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * This only redraws the built lists; their contents are not changed.
     */
    public void invalidateProgramGuide(){
        for (ProgramGuideAdapter programGuideAdapter : listAdapters) {
            if (programGuideAdapter != null) {
                programGuideAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * For each shown Program whose uid is in programUids, this reloads its recording status by id
     * and copies the high status and continuous-record flag onto it. Every built adapter is
     * redrawn, whether or not it had a match.
     */
    public void invalidateRecordings(List<String> programUids) {
        Log.d(LOG_TAG, "invalidateRecordings: " + TextUtils.join(",", programUids));

        for (ProgramGuideAdapter programGuideAdapter : listAdapters) {
            if (programGuideAdapter != null) {

                for (Object adapterItem : programGuideAdapter.getPrograms()) {

                    if (adapterItem instanceof Program) {
                        Program program = (Program)adapterItem;

                        if (programUids.contains(program.getUid())) {
                            Program ps = database.getProgramStatus(program.getId());
                            program.setStatusHigh(ps.getStatusHigh());
                            program.setContinuousRecord(ps.isContinuousRecord());
                        }
                    }
                }
                programGuideAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops the pending spinner. Then, for each built list, it queries its channel's programs from
     * now on and keeps those not already shown (matched by uid) that air before the cutoff. Each
     * one is inserted after the last earlier program of its day, and Date headers are added for
     * days that had none.
     */
    public void handleProgramsLoaded() {

        if (currentSwipeRefreshLayout != null) {
            currentSwipeRefreshLayout.setRefreshing(false);
            currentSwipeRefreshLayout = null;
        }
        Date now = new Date();

        for (ProgramGuideAdapter programGuideAdapter : listAdapters) {
            if (programGuideAdapter != null) {
                List<Object> adapterPrograms = programGuideAdapter.getPrograms();

                if (adapterPrograms == null)
                    continue;
                // The query takes a set of channels, so a one-element set selects this list's
                // channel.
                Set<Integer> channelIdSet = Collections.synchronizedSet(new HashSet<>());
                channelIdSet.add(programGuideAdapter.getChannel().getId());
                Cursor cursor = database.getProgramGuideCursor(null, channelIdSet, now, null);
                List<Program> programsToBeAdded = new ArrayList<>();
                // On an empty cursor, isAfterLast is already true, so the loop body never runs.
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    if (cursor.getCount() > 0) {
                        String uid = cursor.getString(cursor.getColumnIndex("uid"));
                        boolean programExists = false;

                        for (Object o : programGuideAdapter.getPrograms()) {
                            if (o instanceof Program) {
                                if (((Program)o).getUid().compareTo(uid) == 0) {
                                    programExists = true;
                                    break;
                                }
                            }
                        }

                        if (!programExists) {
                            Program program = DatabaseHelper.populateProgram(cursor);
                            Calendar loadedToMidnight = Calendar.getInstance();
                            loadedToMidnight.setTime(dateToBeLoaded.getTime());
                            resetTimeToMidnight(loadedToMidnight);

                            // The cutoff has already moved forward by the subscription. For
                            // example, fetching the 11th moves dateToBeLoaded to the 12th, so
                            // programs on the 11th now pass this check.
                            if (program != null && program.getAirDate() != null && program.getAirDate().before(loadedToMidnight.getTime())) {
                                programsToBeAdded.add(program);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();

                Log.d(LOG_TAG, "New programs for channel " + programGuideAdapter.getChannel() + " : " + programsToBeAdded.size());
                List<Long> individualDates = new ArrayList<>();

                for (Program program: programsToBeAdded) {
                    // Determine insertion index based on date.
                    Date programDate = new Date(program.getAirDate().getTime());
                    // Milliseconds are dropped and the local time is set to 00:00:00. For example,
                    // 14:35:20.789 becomes 00:00:00.000 on the same day.
                    programDate.setTime(programDate.getTime()/1000*1000);
                    programDate.setHours(0);
                    programDate.setMinutes(0);
                    programDate.setSeconds(0);

                    if (!individualDates.contains(programDate.getTime())) {
                        individualDates.add(programDate.getTime());
                    }
                    // index stays 0 unless a header for the program's own day is found; the scan
                    // stops early at the first header of a later day.
                    int index = 0;
                    for (int i = 0; i < adapterPrograms.size(); i++) {
                        Object adapterItem = adapterPrograms.get(i);

                        if (adapterItem instanceof Date) {
                            Date adapterDate = (Date)((Date) adapterItem).clone();
                            adapterDate.setTime(adapterDate.getTime()/1000*1000);
                            adapterDate.setHours(0);
                            adapterDate.setMinutes(0);
                            adapterDate.setSeconds(0);

                            if (adapterDate.getTime() == programDate.getTime()) {
                                index = i;
                                break;
                            } else if (adapterDate.getTime() > programDate.getTime()) {
                                break;
                            }
                        }
                    }

                    // Starting at the header, index moves to the last program that airs earlier
                    // than the new one. For example, with the header at 3 and programs at 18:00
                    // (4) and 19:00 (5), a program at 18:30 leaves index at 4 and is inserted at
                    // 5.
                    for (int i = index; i < adapterPrograms.size(); i++) {
                        Object adapterItem =  adapterPrograms.get(i);

                        if (adapterItem instanceof Program) {
                            Program channelProgram = (Program) adapterItem;
                            if (!channelProgram.getAirDate().before(program.getAirDate())) {
                                break;
                            } else {
                                index = i;
                            }
                        }
                    }
                    adapterPrograms.add(index + 1, program);
                }

                // Every existing header is normalised in place to midnight, and any day that
                // already has a header is dropped, so only new days remain in individualDates.
                for (Object adapterItem : adapterPrograms) {
                    if (adapterItem instanceof Date) {
                        Date date = (Date) adapterItem;
                        date.setTime(date.getTime()/1000*1000);
                        date.setHours(0);
                        date.setMinutes(0);
                        date.setSeconds(0);

                        if (individualDates.contains(date.getTime())) {
                            // The long is boxed to Long, so this removes by value, not by index.
                            individualDates.remove(date.getTime());
                        }
                    }
                }
                // Each remaining day gets a header before its first program.
                insertMissingDate(individualDates, adapterPrograms);

                programGuideAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // Intentionally empty
    }

    /**
     * After dispose, a CompositeDisposable disposes anything added later right away, so loads
     * started after this call are cancelled.
     */
    public void disposeSubscriptions() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    private void loadProgramGuide(SwipeRefreshLayoutBottom swipeRefreshLayout) {
        // Get the current system date.
        Calendar today = Calendar.getInstance();
        resetTimeToMidnight(today);

        // We only fetch data as far as 7 days after current system date, counted in whole days
        // so that the count also holds across the turn of the year.
        Calendar dayToBeLoaded = (Calendar) dateToBeLoaded.clone();
        resetTimeToMidnight(dayToBeLoaded);
        // Rounding absorbs an hour lost or gained at a daylight-saving change. For example, with
        // today on the 10th, the 16th gives 6 and is fetched, while the 17th gives 7 and is not.
        if (Math.round((dayToBeLoaded.getTimeInMillis() - today.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1)) < PROGRAM_GUIDE_DAYS_AHEAD) {
            // The argument is evaluated before doOnSubscribe runs, so loadEpg receives the day
            // that is about to be fetched.
            compositeDisposable.add(epgService.loadEpg(dateToBeLoaded.getTime())
                        .doOnSubscribe(disposable -> {
                            // Moving the day at subscribe time makes the next scroll request the
                            // following day, and it also widens the cutoff used by
                            // handleProgramsLoaded.
                            dateToBeLoaded.add(Calendar.DAY_OF_YEAR, 1);
                            swipeRefreshLayout.setRefreshing(true);
                            currentSwipeRefreshLayout = swipeRefreshLayout;
                        })
                        .subscribe(programsLoaded -> {
                            handleProgramsLoaded();
                        }, throwable -> {
                            Log.e(LOG_TAG, "Failed to load EPG for date: " + dateToBeLoaded.getTime().toString(), throwable);
                            // Stops the spinner so that scrolling can load the next day.
                            handleProgramsLoaded();
                        }, this::handleProgramsLoaded)
            );
        } else {
            // Beyond the day limit, the spinner stops without any load.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills the whole width of the pager.
        return 1f;
    }

    /**
     * Builds the page's list on the IO scheduler, keeping programs from today's midnight up to the
     * cutoff, and attaches the adapter on the main thread.
     */
    private void updateProgramList(final Channel channel, final int position, final ListView defaultProgramList, final ProgramGuideLayout defaultProgramGuideLayout) {
        // Read here, on the main thread that moves it, not while the background builds the list.
        final Date loadedTo = dateToBeLoaded.getTime();
        // Build adapter in background
        Single.fromCallable(() -> {
            Set<Integer> channelIdSet = Collections.synchronizedSet(new HashSet<>());
            channelIdSet.add(channel.getId());
            Date now = new Date();
            // The query starts at today's local midnight; milliseconds are left as they are.
            now.setHours(0);
            now.setMinutes(0);
            now.setSeconds(0);

            // Query programs starting from the beginning of today
            Cursor cursor = database.getProgramGuideCursor(null, channelIdSet, now, null);
            List<Long> individualDates = new ArrayList<>();
            List<Object> programsAndDates = new ArrayList<>();
            Program currentProgram = null;
            long timeNow = new Date().getTime();
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                Program program = DatabaseHelper.populateProgram(cursor);

                if (program != null) {

                    if (currentProgram == null) {
                        long programStart = program.getAirDate().getTime();
                        long programEnd = programStart + program.getDuration() * 1000;

                        if (programStart < timeNow && programEnd > timeNow) {
                            currentProgram = program;
                        }
                    }
                    Date date = (Date)program.getAirDate().clone();
                    date.setTime(date.getTime()/1000*1000);
                    date.setHours(0);
                    date.setMinutes(0);
                    date.setSeconds(0);

                    // Days are collected for every program, including those past the cutoff, but
                    // insertMissingDate adds a header only where a kept program follows.
                    if (!individualDates.contains(date.getTime())) {
                        individualDates.add(date.getTime());
                    }
                    Calendar loadedToMidnight = Calendar.getInstance();
                    loadedToMidnight.setTime(loadedTo);
                    resetTimeToMidnight(loadedToMidnight);

                    if (program.getAirDate().before(loadedToMidnight.getTime())) {
                        programsAndDates.add(program);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
            insertMissingDate(individualDates, programsAndDates);

            // If no programs are kept, the list shows the current time as its header and the
            // channel as a placeholder row.
            if (programsAndDates.size() == 0) {
                programsAndDates.add(new Date());
                programsAndDates.add(channel);
            } else if (currentProgram == null) {
                // With nothing airing now, the channel placeholder goes right after the first
                // header.
                programsAndDates.add(1, channel);
            }

            ProgramGuideAdapter listAdapter = new ProgramGuideAdapter(activity, programsAndDates, channel);
            // Storing the adapter lets the scroll listeners and the bulk update methods reach this
            // page's list.
            listAdapters[position] = listAdapter;
            return listAdapter;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<ProgramGuideAdapter>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Nothing to do
            }

            @Override
            public void onSuccess(ProgramGuideAdapter listAdapter) {
                defaultProgramGuideLayout.setListView(defaultProgramList);
                defaultProgramGuideLayout.setIndexer(listAdapter);
                defaultProgramGuideLayout.setHeaderHeightListener(listAdapter);
                defaultProgramGuideLayout.setAdapter(listAdapter);
                defaultProgramList.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(LOG_TAG, "Failed to update program guide", e);
            }
        });
    }

    /**
     * For each day, this inserts a Date before the first Program that airs after that day's
     * midnight; a day with no later program gets no header. For example, with a 22:00 program on
     * the 10th and a 06:00 program on the 11th, the list becomes [D10, P, D11, P].
     */
    private static void insertMissingDate(List<Long> individualDates, List<Object> programsAndDates) {
        // Ensure that there are dates in between programs

        for (Long dateLong : individualDates) {

            Date date = new Date(dateLong);
            int insertIndex = -1;

            for(int i=0;i<programsAndDates.size();i++) {
                Object object = programsAndDates.get(i);
                if (object instanceof Program) {
                    Program currentProgram = (Program)object;

                    if (currentProgram.getAirDate().after(date)) {
                        insertIndex = i;
                        break;
                    }
                }
            }

            if (insertIndex != -1) {
                programsAndDates.add(insertIndex, new Date(dateLong));
            }
        }
    }

    /**
     * This works in the Calendar's local time zone and also clears milliseconds, unlike the Date
     * setters used elsewhere here.
     */
    private static void resetTimeToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // This marks every page as stale whenever the pager is notified of a change, so the pages
        // are recreated.
        return POSITION_NONE;
    }

 }
