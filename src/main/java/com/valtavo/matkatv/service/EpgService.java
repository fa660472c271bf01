/*
 * Downloads the program guide for one TV day page by page, stores the programs in the database,
 * and records how far the guide is loaded so covered days are skipped. It also runs keyword
 * searches on the server, stores the hits and returns them as read back from the database.
 * Category program loads go through the callback-based web service. The reactive pipelines run on
 * the io scheduler and deliver on the main thread.
 */
package com.valtavo.matkatv.service;

import android.text.TextUtils;
import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.service.parser.SinglePageProgramsParser;
import com.valtavo.matkatv.service.parser.UpdateProgramsInterface;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.EventBus;

import cz.msebera.android.httpclient.client.methods.HttpGet;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("SameParameterValue")
public class EpgService extends BaseService {

    private static final String LOG_TAG = "EpgService";

    private static final String SEARCH_BY_TITLE = "title";
    private static final String SEARCH_BY_DESCRIPTION = "description";
    /**
     * Number of pages in the range; pages 0 through 19 can be requested for one day.
     */
    private static final int MAX_EPG_PAGE = 20;
    private static final int INITIAL_EPG_PAGE = 0;
    private static final int SEARCH_PAGE_SIZE = 100;

    public EpgService(App app) {
        super(app);
    }

    /**
     * Today by the device clock.
     */
    public Maybe<List<Program>> loadTodayEpg() {
        return loadEpg(Calendar.getInstance().getTime());
    }

    /**
     * Returns empty without any request when the stored loaded-to date's TV day starts at or after
     * startDate's TV day. Otherwise it fetches that day's start-to-end window.
     */
    public Maybe<List<Program>> loadEpg(Date startDate) {
        Date programGuideLoadedToDate = new Date(app.settings.getProgramGuideLoadedToDate());
        if (DateUtil.getTvDayStartTime(programGuideLoadedToDate).getTime() >= DateUtil.getTvDayStartTime(startDate).getTime()) {
            Log.v(LOG_TAG, "Programs already downloaded for " + startDate);
            return Maybe.empty();
        }

        Date startTime = DateUtil.getTvDayStartTime(startDate);
        Date endTime = DateUtil.getTvDayEndTime(startDate);

        // Takes pages from 0 up; takeUntil passes the matching page on and then stops. For
        // example, with totalPages 3 paging ends after page 2.
        return Observable.range(INITIAL_EPG_PAGE, MAX_EPG_PAGE)
                .flatMapSingle(pageNum -> app.serverApi.getEpg(SERVICE, DateUtil.getUtcSeconds(startTime), DateUtil.getUtcSeconds(endTime), pageNum))
                .takeUntil(epgResponse -> {
                    // A missing response or result set ends paging.
                    if (epgResponse == null || epgResponse.resultSet == null) {
                        return true;
                    }
                    return epgResponse.resultSet.currentPage == epgResponse.resultSet.totalPages - 1;
                })
                .flatMapIterable(epgResponse -> epgResponse.channels)
                .flatMap(epgChannel -> Observable.fromIterable(epgChannel.programs)
                        .map(epgProgram -> Program.convertFrom(epgChannel, epgProgram))
                )
                .toList()
                .toMaybe()
                .doOnSuccess(programs -> {
                    // The loaded-to date moves only when programs arrived, so an empty day is
                    // retried on the next call; the updated event is sent either way.
                    app.database.updatePrograms(programs);
                    if (programs.size() > 0) {
                        app.settings.setProgramGuideLoadedToDate(startDate.getTime());
                    }
                    // The live lists show now/next from the stored guide.
                    eventBus.dispatchEvent(EventBus.VOD_CHANNELS_EPG_UPDATED);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Joins the chosen search fields with commas: both flags give "title,description", and neither
     * gives an empty string. The search starts from the current time with a page size of 100.
     */
    public Single<List<Program>> searchPrograms(String keyword, boolean isTitleSearch, boolean isDescriptionSearch) {
        List<String> searchElements = new ArrayList<>();
        if (isTitleSearch) {
            searchElements.add(EpgService.SEARCH_BY_TITLE);
        }
        if (isDescriptionSearch) {
            searchElements.add(EpgService.SEARCH_BY_DESCRIPTION);
        }
        String searchBy = TextUtils.join(",", searchElements);

        Log.d(LOG_TAG, "Searching programs: " + keyword + ", searchBy: " + searchBy);

        long startTime = DateUtil.getUtcSeconds(new Date());
        return app.serverApi.getSearch(SERVICE, keyword, searchBy, SEARCH_PAGE_SIZE, startTime, null)
                .flattenAsObservable(epgResponse -> epgResponse.channels)
                .filter(epgChannel -> app.database.getChannel(Integer.parseInt(epgChannel.id)) != null)
                .flatMap(epgChannel -> Observable.fromIterable(epgChannel.programs)
                        .map(epgProgram -> Program.convertFrom(epgChannel, epgProgram))
                )
                .toList()
                .doOnSuccess(app.database::updatePrograms)
                .map(searchResults -> {
                    List<Program> programs = new ArrayList<>();
                    for (Program program : searchResults) {
                        programs.add(app.database.getProgram(program.getId()));
                    }

                    return programs;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses categoryUrl as the full request URL; the parser reports the programs to updateListener.
     */
    void loadProgramsForCategory(UpdateProgramsInterface updateListener, String categoryUrl) {
        Log.d(LOG_TAG, "Loading programs for category: " + categoryUrl);
        SinglePageProgramsParser parser = new SinglePageProgramsParser(updateListener);
        app.webService.requestServiceJSON(new HttpGet(categoryUrl), parser);
    }
}
