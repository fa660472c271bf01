/*
 * Keeps the app's local recordings in step with the server: it schedules and removes recordings,
 * switches the continuous and auto-delete options, sets favorites, reads storage figures, and
 * loads recording groups with their programs. Requests go out in two ways. Some use app.webService
 * with HttpJSONListener or SinglePageProgramsParser callbacks. Others are app.serverApi Singles
 * and Completables that run on the io scheduler and are observed on the main thread. Each result
 * is written to app.database and then announced on the EventBus so screens can refresh. load()
 * guards the full upcoming-recordings reload with the isRecordingsLoading and isRecordingsLoaded
 * flags, and clearRecordingsInDb() resets the loaded flag.
 */
package com.valtavo.matkatv.service;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.data.ProgramStatus;
import com.valtavo.matkatv.service.model.response.RecordingErrorResponse;
import com.valtavo.matkatv.service.model.response.RecordingStorageResponse;
import com.valtavo.matkatv.service.model.response.RecordingsFromGroupResponse;
import com.valtavo.matkatv.service.model.response.json.RecordingGroup;
import com.valtavo.matkatv.service.network.HttpJSONListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.service.network.QvikException.ErrorStatusException;
import com.valtavo.matkatv.service.network.ServerApi;
import com.valtavo.matkatv.service.parser.SinglePageProgramsParser;
import com.valtavo.matkatv.service.parser.UpdateProgramsInterface;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.JsonUtil;
import com.valtavo.matkatv.util.Util;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordingService extends BaseService {

    static final String LOG_TAG = "RecordingService";

    /**
     * Server error code that toggleRecord's error handler reads from error.code in a 400 response
     * body and turns into RECORD_PROGRAM_NOT_ENOUGH_SPACE.
     */
    private static final int ERROR_CODE_NOT_ENOUGH_SPACE = 734;
    /**
     * Page bounds for getRecordingsFromGroup. Observable.range(1, 20) emits pages 1 through 20, so
     * at most 20 pages of one group are ever requested.
     */
    private static final int RECORDINGS_PAGE_START = 1;
    private static final int RECORDINGS_PAGE_MAX = 20;

    final EventBus eb = EventBus.getInstance();
    /**
     * Held while toggleRecord's success callback parses programs with JsonUtil.parseProgram, so
     * two such callbacks never parse at the same time.
     */
    private final Lock dateParserLock = new ReentrantLock();

    /**
     * The two flags together make isRecordingsUpToDate true while a full upcoming load runs or
     * after one has finished. loadPvrUpcomingPrograms sets and clears both flags on each outcome.
     */
    boolean isRecordingsLoading = false;
    boolean isRecordingsLoaded = false;

    public RecordingService(App app) {
        super(app);
    }

    /**
     * Starts the full upcoming reload only when none is running or finished, but refreshes the
     * storage figures on every call.
     */
    public void load() {
        if (!isRecordingsUpToDate()) {
            loadPvrUpcomingPrograms();
        }
        updateStorage();
    }

    /**
     * Deletes one recording; cont tells the server whether to remove the whole continuous series
     * too. On failure the program is written back to the database and RECORD_PROGRAM_FAIL is
     * dispatched.
     */
    public void deleteRecording(final Program program, final boolean removeContinuous) {
        List<NameValuePair> params = getServiceParam();
        params.add(new BasicNameValuePair("cont", removeContinuous + ""));
        // The delete URL carries the program uid in place of the _uuid_ placeholder, with the
        // service params and cont added by createUrl.
        HttpDelete httpDelete = new HttpDelete(createUrl(R.string.path_delete_recordprogram, params).replace("_uuid_", program.getUid()));
        app.webService.requestUserJSON(httpDelete, new HttpJSONListener() {
            @Override
            public void handleErrorResponse(QvikException e) {
                Log.w(LOG_TAG, "Could not remove recording.");
                app.database.updateRecording(program);
                Message msg = Message.obtain();
                msg.what = EventBus.RECORD_PROGRAM_FAIL;
                if (e instanceof ErrorStatusException) {
                    ErrorStatusException errorEx = (ErrorStatusException) e;
                    // Only the body of a 400 response is attached as msg.obj; any other failure
                    // sends the message with a null obj.
                    if (errorEx.status == 400) {
                        msg.obj = errorEx.body;
                    }
                }
                eb.dispatchEvent(msg);
            }

            @Override
            public void handleSuccessJsonResponse(JSONObject response) {
                Log.i(LOG_TAG, "Record removed: " + response);
                // load() reloads upcoming recordings only when isRecordingsUpToDate() is false,
                // but it always refreshes storage.
                if (removeContinuous) {
                    load();
                } else {
                    // not continuous/season record - remove entry.
                    program.setFavorite(false);
                    // Clears every recording flag and the high status so the stored row stops
                    // counting as a recording. Listeners then get the deleted uid followed by the
                    // all-done event.
                    program.setContinuousRecord(false);
                    program.setAutoDeleteRecord(false);
                    program.setStatusHigh(ProgramStatus.NULL);
                    app.database.updateRecording(program);
                    // Inform the UI we need to refresh.
                    Message msg = Message.obtain();
                    msg.what = EventBus.RECORDED_PROGRAM_DELETED;
                    msg.obj = program.getUid();
                    eb.dispatchEvent(msg);
                    eventBus.dispatchEvent(EventBus.RECORD_PROGRAM_CHANGES_ALL_DONE);
                }
            }
        });
    }

    /**
     * Deletes several recordings in one POST. The uids are joined with commas, so uids a, b and c
     * become "a,b,c", and an empty collection sends an empty string.
     */
    public void deleteRecording(final Collection<Program> programs) {
        List<NameValuePair> params = getServiceParam();
        String separator = "";
        String programUids = "";
        for (Program p : programs) {
            programUids += separator + p.getUid();
            separator = ",";
        }
        params.add(new BasicNameValuePair("program_uids", programUids));
        HttpPost post = new HttpPost(createUrl(R.string.path_delete_recordprograms));
        try {
            UrlEncodedFormEntity urlEnc = new UrlEncodedFormEntity(params);
            post.setEntity(urlEnc);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Cannot delete programs..", e);
            return;
        }
        app.webService.requestUserJSON(post, new HttpJSONListener() {
            @Override
            public void handleErrorResponse(QvikException e) {
                Log.w(LOG_TAG, "Could not remove recordings.");
                // Each program is written back as it stands, then a single RECORD_PROGRAM_FAIL
                // goes out with no payload.
                for (Program program : programs) {
                    app.database.updateRecording(program);
                }
                eb.dispatchEvent(EventBus.RECORD_PROGRAM_FAIL);
            }

            @Override
            public void handleSuccessJsonResponse(JSONObject response) {
                Log.d(LOG_TAG, "Records removed.");
                // Only the favorite flag and high status are cleared here; the continuous and
                // auto-delete flags stay as they were, unlike in the single delete.
                for (Program program : programs) {
                    program.setFavorite(false);
                    program.setStatusHigh(ProgramStatus.NULL);
                    app.database.updateRecording(program);
                }
                // Inform the UI we need to refresh.
                eb.dispatchEvent(EventBus.RECORD_PROGRAM_CHANGES_ALL_DONE);
            }
        });
    }

    /**
     * Removes the program if it is recorded, recording or scheduled, and otherwise asks the server
     * to record it. Nothing happens when no user is logged in.
     */
    public void toggleRecord(final Program program) {
        Log.d(LOG_TAG, "Record program..");
        if (!app.settings.isUserLoggedIn()) {
            Log.d(LOG_TAG, "Cannot record, because not logged in.");
            return;
        }

        if (program.getStatus() == ProgramStatus.RECORDED || program.getStatus() == ProgramStatus.RECORDING
                || program.getStatus() == ProgramStatus.SCHEDULED) {
            Log.i(LOG_TAG, "Removing recording");
            deleteRecording(program, false);
        } else {
            HttpPost request = new HttpPost(createUrl(R.string.path_recordprogram));
            List<NameValuePair> args = getServiceParam();
            args.add(new BasicNameValuePair("program_uid", program.getUid()));
            // cont is sent only when it is true, so a single recording request leaves it out.
            if (program.isContinuousRecord()) {
                args.add(new BasicNameValuePair("cont", program.isContinuousRecord() + ""));
            }
            try {
                UrlEncodedFormEntity urlEnc = new UrlEncodedFormEntity(args);
                request.setEntity(urlEnc);
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "Error creating UrlEncodedFormEntity", e);
            }

            app.webService.requestUserJSON(request, new HttpJSONListener() {

                @Override
                public void handleSuccessJsonResponse(JSONObject response) {
                    Log.d(LOG_TAG, "Recording program: " + response);
                    // Parses each entry of programList.programs and stores them all in one
                    // updatePrograms call. A JSON error stops parsing and nothing is stored, but
                    // the storage refresh and the success event below still follow.
                    try {
                        // The finally block releases the lock whether parsing completes or throws.
                        dateParserLock.lock();
                        JSONObject programList = response.getJSONObject("programList");
                        JSONArray programArray = programList.getJSONArray("programs");
                        List<Program> programs = new ArrayList<>();
                        for (int i = 0; i < programArray.length(); i++) {
                            JSONObject p = programArray.getJSONObject(i);
                            // This local shadows the outer program, and the success message below
                            // still carries the outer program's uid.
                            Program program = JsonUtil.parseProgram(p);
                            programs.add(program);
                        }
                        app.database.updatePrograms(programs);
                    } catch (JSONException e) {
                        Log.w(LOG_TAG, "Error parsing recording program", e);
                    } finally {
                        dateParserLock.unlock();
                    }
                    updateStorage();
                    // Inform the UI we need to refresh.
                    Message msg = Message.obtain();
                    msg.what = EventBus.RECORD_PROGRAM_SUCCESS;
                    msg.obj = program.getUid();
                    eb.dispatchEvent(msg);
                }

                @Override
                public void handleErrorResponse(QvikException e) {
                    Log.e(LOG_TAG, "Failed to toggle recording", e);
                    // Resets the program's recording status and stores it before deciding which
                    // event, if any, to send.
                    program.resetRecordingStatus();
                    app.database.updatePrograms(Collections.singletonList(program));

                    try {
                        // A status error sends an event only for a 400 whose body parses to the
                        // space error code. A body that Gson cannot parse throws into the catch
                        // and sends RECORD_PROGRAM_FAIL.
                        if (e instanceof ErrorStatusException) {
                            ErrorStatusException errorEx = (ErrorStatusException) e;
                            if (errorEx.status == 400 && !TextUtils.isEmpty(errorEx.body)) {
                                RecordingErrorResponse recordingErrorResponse = new Gson().fromJson(errorEx.body, RecordingErrorResponse.class);
                                if (recordingErrorResponse != null && recordingErrorResponse.error != null) {
                                    if (recordingErrorResponse.error.code == ERROR_CODE_NOT_ENOUGH_SPACE) {
                                        Message msg = Message.obtain();
                                        msg.what = EventBus.RECORD_PROGRAM_NOT_ENOUGH_SPACE;
                                        msg.obj = program.getUid();
                                        eb.dispatchEvent(msg);
                                    }
                                }
                            }
                        } else {
                            // Rethrowing sends every failure that is not an ErrorStatusException
                            // into the catch below, which dispatches RECORD_PROGRAM_FAIL with the
                            // uid.
                            throw e;
                        }
                    } catch (Exception ex) {
                        Message msg = Message.obtain();
                        msg.what = EventBus.RECORD_PROGRAM_FAIL;
                        msg.obj = program.getUid();
                        eb.dispatchEvent(msg);
                    }
                }
            });
        }
    }

    /**
     * Changes either the auto-delete flag or the continuous flag of an existing recording, never
     * both in one request. A program whose status is NULL or RECORDINGFAILED goes to toggleRecord
     * instead to be created.
     */
    public void updateRecording(final Program program, boolean updateAutoDelete) {
        if (program.getStatus() == ProgramStatus.NULL || program.getStatus() == ProgramStatus.RECORDINGFAILED) {
            toggleRecord(program);
            return;
        }

        List<NameValuePair> params = getServiceParam();
        if (updateAutoDelete) {
            params.add(new BasicNameValuePair("autodel", program.isAutoDeleteRecord() + ""));
        } else {
            params.add(new BasicNameValuePair("cont", program.isContinuousRecord() + ""));
        }
        String url = createUrl(R.string.path_update_recordprogram, params);
        url = url.replace("_uuid_", program.getUid());
        // SinglePageProgramsParser calls updatePrograms with the parsed programs and then
        // updateReady. programUids gathers every returned uid across calls so that the final event
        // can list them all.
        UpdateProgramsInterface callback = new UpdateProgramsInterface() {

            private List<String> programUids = new ArrayList<>();

            @Override
            public void updatePrograms(List<Program> programs) {
                if (programs != null && !programs.isEmpty()) {
                    for (Program p : programs) {
                        // A non-continuous program loses auto-delete, and one that is not yet
                        // recorded also loses its recording status.
                        if (!p.isContinuousRecord()) {
                            p.setAutoDeleteRecord(false);
                            if (p.getStatus() != ProgramStatus.RECORDED) {
                                p.resetRecordingStatus();
                            }
                        }
                        programUids.add(p.getUid());
                    }
                    app.database.updatePrograms(programs);
                }
            }

            @Override
            public void updateReady(boolean success) {
                if (!program.isContinuousRecord() && program.isAutoDeleteRecord()) {
                    // AutoDel option was enabled when no longer continuous. To still keep it continuous, send
                    // deselect to autoDeleteRecord and select continuousRecord
                    List<NameValuePair> params = getServiceParam();
                    params.add(new BasicNameValuePair("autodel", "false"));
                    String url = createUrl(R.string.path_update_recordprogram, params);
                    url = url.replace("_uuid_", program.getUid());
                    program.setContinuousRecord(true);
                    // Reuses this callback. Because continuous is now true, the second updateReady
                    // takes the else branch and dispatches CONTINUOUS_RECORDING_UPDATED with the
                    // uids gathered from both responses.
                    app.webService.requestUserJSON(new HttpPut(url), new SinglePageProgramsParser(this));
                    updateStorage();
                } else {
                    Message msg = Message.obtain();
                    msg.what = EventBus.CONTINUOUS_RECORDING_UPDATED;
                    msg.obj = programUids;
                    eb.dispatchEvent(msg);
                }
            }
        };
        HttpPut put = new HttpPut(url);

        app.webService.requestUserJSON(put, new SinglePageProgramsParser(callback));
    }

    /**
     * Adds or removes the server-side favorite mark for the program's uid, then dispatches
     * SET_FAVORITE_FINISHED or SET_FAVORITE_FAILED on the main thread. The local program object is
     * not changed.
     */
    public void setFavoriteForProgram(Program program, boolean isFavorite) {
        Completable resp;
        if (isFavorite) {
            resp = app.serverApi.addFavoriteRecording(app.settings.getUsername(), program.getUid(), SERVICE);
        } else {
            resp = app.serverApi.removeFavoriteRecording(app.settings.getUsername(), program.getUid(), SERVICE);
        }
        resp.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        eb.dispatchEvent(EventBus.SET_FAVORITE_FINISHED);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(LOG_TAG, "Failed to set favorite recording", e);
                        eb.dispatchEvent(EventBus.SET_FAVORITE_FAILED);
                    }
                });
    }

    /**
     * Resets only the loaded flag. If a load is running, isRecordingsLoading stays set, so load()
     * keeps skipping the reload until that load ends.
     */
    public void clearRecordingsInDb() {
        app.database.clearRecordings();
        isRecordingsLoaded = false;
    }

    private boolean isRecordingsUpToDate() {
        return isRecordingsLoading || isRecordingsLoaded;
    }

    /**
     * Fetches total and remaining storage, converts each with Util.parseStorageTime, and stores
     * total, left and their difference as used; for example, total 10 and left 4 give used 6. A
     * failure is only logged, and the stored values stay as they were.
     */
    public void updateStorage() {
        app.serverApi.getRecordingStorage(app.settings.getUsername(),
                SERVICE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<RecordingStorageResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull RecordingStorageResponse recordingStorageResponse) {
                        double total = Util.parseStorageTime(recordingStorageResponse.storage.total);
                        double left = Util.parseStorageTime(recordingStorageResponse.storage.left);
                        app.settings.setServerStorageTotal((float) total);
                        app.settings.setServerStorageLeft((float) left);
                        app.settings.setServerStorageUsed((float) (total - left));
                        EventBus.getInstance().dispatchEvent(EventBus.SERVER_SPACE_UPDATED);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(LOG_TAG, "Failed to update storage", e);
                    }
                });
    }

    /**
     * Returns a Single that sends no request until it is subscribed, and the caller picks the
     * schedulers. Groups come sorted newest date first, and on success dbUpdateConsumer stores one
     * program per group before the list reaches the subscriber.
     */
    public Single<List<RecordingGroup>> loadPvrRecordedGroups(String keyword) {
        long now = DateUtil.getUtcSeconds(new Date());
        // With a keyword the search is limited to titles. A null or empty keyword sends no
        // searchIn, and the keyword itself is passed as given.
        String searchIn = TextUtils.isEmpty(keyword) ? null : ServerApi.SEARCH_IN_TITLE;
        return app.serverApi.getRecordingGroups(app.settings.getUsername(),
                null, now, null, ServerApi.SORT_DATE_DESC,
                searchIn, keyword, SERVICE, null)
                .map(groupsResponse -> groupsResponse.recordingGroups)
                .doOnSuccess(dbUpdateConsumer);
    }

    /**
     * Same query shape as the recorded groups, but now moves to the earlier time argument, false
     * takes the flag slot, and dates sort ascending. The returned Single sends nothing until
     * subscribed.
     */
    public Single<List<RecordingGroup>> loadPvrUpcomingGroups(String keyword) {
        long now = DateUtil.getUtcSeconds(new Date());
        String searchIn = TextUtils.isEmpty(keyword) ? null : ServerApi.SEARCH_IN_TITLE;
        return app.serverApi.getRecordingGroups(app.settings.getUsername(),
                now, null, false, ServerApi.SORT_DATE_ASC,
                searchIn, keyword, SERVICE, null)
                .map(groupsResponse -> groupsResponse.recordingGroups)
                .doOnSuccess(dbUpdateConsumer);
    }

    /**
     * Same query shape with now in the later time argument, true in the flag slot and no sort
     * order. Results also pass through dbUpdateConsumer.
     */
    public Single<List<RecordingGroup>> loadPvrFavoriteGroups(String keyword) {
        long now = DateUtil.getUtcSeconds(new Date());
        String searchIn = TextUtils.isEmpty(keyword) ? null : ServerApi.SEARCH_IN_TITLE;
        return app.serverApi.getRecordingGroups(app.settings.getUsername(),
                null, now, true, null,
                searchIn, keyword, SERVICE, null)
                .map(groupsResponse -> groupsResponse.recordingGroups)
                .doOnSuccess(dbUpdateConsumer);
    }

    /**
     * Loads programs for each upcoming group of type Group, one group after another through
     * concatMapSingle. Only when all groups finish does it mark recordings loaded and send
     * RECORDING_PROGRESS_UPDATE, and any failure resets both flags so the next load() tries again.
     */
    private void loadPvrUpcomingPrograms() {
        loadPvrUpcomingGroups(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<RecordingGroup>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        Log.d(LOG_TAG, "Loading all upcoming programs");
                        // The database is cleared and the loading flag set at subscribe time,
                        // before any response arrives, so load() calls made meanwhile skip the
                        // reload.
                        app.database.clearRecordings();
                        isRecordingsLoading = true;
                    }

                    @Override
                    public void onSuccess(@NonNull List<RecordingGroup> recordingGroups) {
                        final long utcNow = DateUtil.getUtcSeconds(new Date());
                        Observable.fromIterable(recordingGroups)
                                .filter(recordingGroup -> recordingGroup.type.equals("Group"))
                                .concatMapSingle(new Function<RecordingGroup, SingleSource<?>>() {
                                    @Override
                                    public SingleSource<?> apply(RecordingGroup group) {
                                        // Each group is queried from the same utcNow onward, with
                                        // favorite false and no search.
                                        return getRecordingsFromGroup(group.id, utcNow, null,
                                                false, null, null);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete(() -> {
                                    Log.d(LOG_TAG, "All upcoming recordings loaded");
                                    isRecordingsLoading = false;
                                    isRecordingsLoaded = true;
                                    eb.dispatchEvent(EventBus.RECORDING_PROGRESS_UPDATE);
                                })
                                .doOnError(e -> {
                                    Log.e(LOG_TAG, "Failed to load all upcoming recordings", e);
                                    isRecordingsLoading = false;
                                    isRecordingsLoaded = false;
                                })
                                // Errors are already handled in doOnError
                                .subscribe(result -> {
                                }, error -> {
                                });
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(LOG_TAG, "Failed to load upcoming recording groups", e);
                        isRecordingsLoading = false;
                        isRecordingsLoaded = false;
                    }
                });
    }

    /**
     * Pages through one group. Requests run in order and stop once the page counter passes
     * resultSet.totalPages. Every page's programs are flattened, converted with
     * Program::convertFrom and stored in one updatePrograms call before the list is emitted. If
     * totalPages is 0, the first response already fails the check, so an empty list is stored and
     * returned.
     */
    public Single<List<Program>> getRecordingsFromGroup(int groupId,
                                                                    Long startTime,
                                                                    Long endTime,
                                                                    Boolean favorite,
                                                                    String searchIn,
                                                                    String keyword) {
        // doOnNext writes each page number here so that the takeWhile predicate, which receives
        // only the response, can compare the page with totalPages.
        AtomicInteger currentPage = new AtomicInteger(RECORDINGS_PAGE_START);
        return Observable.range(RECORDINGS_PAGE_START, RECORDINGS_PAGE_MAX)
                .doOnNext(currentPage::set)
                .concatMapSingle(new Function<Integer, SingleSource<RecordingsFromGroupResponse>>() {
                    @Override
                    public SingleSource<RecordingsFromGroupResponse> apply(Integer page) {
                        return app.serverApi.getRecordingsFromGroup(
                                app.settings.getUsername(),
                                groupId,
                                startTime,
                                endTime,
                                favorite,
                                searchIn,
                                keyword,
                                SERVICE,
                                page
                        );
                    }
                })
                .takeWhile(recordingsFromGroupResponse -> currentPage.get()      // Stop once the page number exceeds the total page count. Note that takeWhile will not return the first unfulfilled condition
                        <= recordingsFromGroupResponse.resultSet.totalPages)
                .concatMapIterable(recordingsFromGroupResponse ->
                        recordingsFromGroupResponse.recordingGroup.programs)    // Get programs
                .map(Program::convertFrom)          // Convert to Program format
                .toList()
                .doOnSuccess(recordings -> {
                    // Save loaded recordings to DB
                    Log.d(LOG_TAG, "Loaded " + recordings.size() + " recordings for group " + groupId);
                    app.database.updatePrograms(recordings);
                });
    }

    /**
     * Stores the lead program of each group, converted with Program.convertFrom, in one batch. An
     * empty response stores an empty batch.
     */
    private final Consumer<List<RecordingGroup>> dbUpdateConsumer = response -> {
        List<Program> recordings = new ArrayList<>();
        for (final RecordingGroup group : response) {
            recordings.add(Program.convertFrom(group.program));
        }
        app.database.updatePrograms(recordings);
    };
}
