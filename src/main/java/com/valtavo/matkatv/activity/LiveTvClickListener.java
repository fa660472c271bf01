package com.valtavo.matkatv.activity;

import com.valtavo.matkatv.adapter.ProgramGuideAdapter;
import com.valtavo.matkatv.data.LiveChannel;

import io.reactivex.functions.Consumer;

/**
 * A tap on a live channel row (live TV list, favourite channels): the same decision as the live
 * row of the program guide, which plays an authorised channel and otherwise offers login or the
 * channel's products to buy (request 9001, handled by the activity).
 */
public class LiveTvClickListener implements Consumer<LiveChannel> {

    private final BaseActivity activity;

    public LiveTvClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(LiveChannel liveChannel) {
        ProgramGuideAdapter.onProgramRowLiveClick(activity, liveChannel);
    }
}
