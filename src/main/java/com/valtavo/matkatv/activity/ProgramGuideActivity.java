package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.ChannelGalleryAdapter;
import com.valtavo.matkatv.adapter.ChannelPagerAdapter;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ChannelGallery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program guide: one page per selected channel, each a list of day headers, programs and the
 * live row, with a strip of channel logos kept in step with the pages. Scrolling to the end of a
 * page loads the next EPG day, up to seven days ahead.
 */
public class ProgramGuideActivity extends BaseActivity {

    private static final String LOG_TAG = ProgramGuideActivity.class.getSimpleName();
    /** The live rows and expired programs are brought up to date this often. */
    private static final long CURRENT_PROGRAM_UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    private ViewPager pager;
    private ChannelGallery gallery;
    private ChannelPagerAdapter pagerAdapter;
    private ChannelGalleryAdapter galleryAdapter;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_guide);
        initializeDrawer();

        pager = findViewById(R.id.program_guide_pager);
        gallery = findViewById(R.id.program_guide_channels);
        pagerAdapter = new ChannelPagerAdapter(this, new ArrayList<>());
        galleryAdapter = new ChannelGalleryAdapter(this, new ArrayList<>());
        pager.setAdapter(pagerAdapter);
        gallery.setAdapter(galleryAdapter);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (pager.getCurrentItem() != position) {
                    pager.setCurrentItem(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (gallery.getSelectedItemPosition() != position) {
                    gallery.setSelection(position, true);
                }
            }
        });

        loadChannels();

        // Today's guide; the pages pick up what it stores.
        compositeDisposable.add(epgService.loadTodayEpg()
                .subscribe(programs -> pagerAdapter.handleProgramsLoaded(),
                        e -> Log.e(LOG_TAG, "Failed to load program guide", e)));

        compositeDisposable.add(Observable.interval(CURRENT_PROGRAM_UPDATE_INTERVAL, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> pagerAdapter.updateCurrentProgram(),
                        e -> Log.e(LOG_TAG, "Failed to update program guide", e)));

        setupCastMiniController();
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        pagerAdapter.disposeSubscriptions();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chromecast_button, menu);
        setupCastButton(menu, R.id.chromecast_media_route);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001: a purchase from the live row went through, as LiveTvActivity handles it.
        if (requestCode == 9001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void loadChannels() {
        compositeDisposable.add(channelService.getChannels().subscribe(this::showChannels,
                e -> Log.e(LOG_TAG, "Failed to load channels", e)));
    }

    private void showChannels(List<Channel> channels) {
        pagerAdapter.updateChannels(channels);
        pagerAdapter.notifyDataSetChanged();
        galleryAdapter.updateChannels(channels);
        galleryAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EventBus.VOD_CHANNELS_SELECTION_UPDATED:
            case EventBus.VOD_CHANNELS_UPDATE_FINISHED:
                loadChannels();
                return true;
            case EventBus.CONTINUOUS_RECORDING_UPDATED:
                pagerAdapter.invalidateRecordings((List<String>) msg.obj);
                return true;
            case EventBus.RECORD_PROGRAM_SUCCESS:
            case EventBus.RECORDED_PROGRAM_DELETED:
                if (msg.obj instanceof String) {
                    pagerAdapter.invalidateRecordings(Collections.singletonList((String) msg.obj));
                }
                return super.handleMessage(msg);
            default:
                return super.handleMessage(msg);
        }
    }
}
