package com.valtavo.matkatv.service;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.service.provider.TopProgramProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The Top 20 lists as programs: TopProgramProvider fetches and stores them and gives their ids in
 * server order; here they are read back from the database, delivered on the main thread.
 */
public class TopProgramService extends TopProgramProvider {

    private final App app;

    public TopProgramService(App app) {
        super(app);
        this.app = app;
    }

    public Single<List<Program>> getTodayTopProgram() {
        return toPrograms(getTodayTopProgramIds());
    }

    public Single<List<Program>> getNextWeekProgram() {
        return toPrograms(getNextWeekTopProgramIds());
    }

    private Single<List<Program>> toPrograms(Single<List<String>> programIds) {
        return programIds.map(ids -> {
                    List<Program> programs = new ArrayList<>();
                    for (String id : ids) {
                        Program program = app.database.getProgram(id);
                        if (program != null) {
                            programs.add(program);
                        }
                    }
                    return programs;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
