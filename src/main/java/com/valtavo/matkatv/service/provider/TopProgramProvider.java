/*
 * Fetches the server's top program list for a period, converts each entry to a Program, writes the
 * whole list to the local database and then emits only the programs' uids. The two public methods
 * differ only in the period string they send.
 */
package com.valtavo.matkatv.service.provider;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.db.DatabaseHelper;
import com.valtavo.matkatv.service.network.ServerApi;

import io.reactivex.Single;

import java.util.List;

public class TopProgramProvider {

    private static final String PERIOD_TODAY = "today";
    private static final String PERIOD_NEXT_WEEK = "nextweek";

    private DatabaseHelper database;
    private ServerApi serverApi;

    public TopProgramProvider(App app) {
        database = app.database;
        serverApi = app.serverApi;
    }

    public Single<List<String>> getTodayTopProgramIds() {
        return getTopProgramIds(PERIOD_TODAY);
    }

    public Single<List<String>> getNextWeekTopProgramIds() {
        return getTopProgramIds(PERIOD_NEXT_WEEK);
    }

    private Single<List<String>> getTopProgramIds(String period) {
        return serverApi.getTopPrograms(period, "dnaclient")
                .flattenAsObservable(response -> response.epg.programList.programs)
                .map(Program::convertFromCategoryProgram).toList()
                .doOnSuccess(programs -> {
                    // Called once with the full converted list before the uids are emitted, so
                    // subscribers only see ids already stored; if updatePrograms throws, the
                    // Single fails instead.
                    database.updatePrograms(programs);
                })
                .flattenAsObservable(programs -> programs)
                .map(Program::getUid).toList();
    }
}
