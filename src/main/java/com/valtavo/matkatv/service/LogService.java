/*
 * Reports live channel and recording playback start and stop to the server through app.serverApi.
 * Each call runs on an io thread, and its result is delivered on the main thread and only logged.
 * Both methods do nothing when the user is logged out. Recording playback drops a call that
 * repeats the previous one, and after a stop is accepted it publishes the program uid on
 * recordingPlaybackSubject.
 */
package com.valtavo.matkatv.service;

import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.service.network.ServerApi;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class LogService extends BaseService {
    private static final String LOG_TAG = "LogService";

    /**
     * Emits a program uid each time a stop for it is logged successfully. Being a PublishSubject,
     * it gives subscribers only uids emitted after they subscribe.
     */
    private PublishSubject<String> recordingPlaybackSubject = PublishSubject.create();
    private String lastLogMessageContent = ""; // last logged message, used to skip duplicate log calls.
    public LogService(App app) {
        super(app);
    }

    public PublishSubject<String> getRecordingPlaybackSubject() {
        return recordingPlaybackSubject;
    }

    public void logLiveTv(int channelID, boolean isStarted) {
        if (!app.settings.isUserLoggedIn()) {
            Log.v(LOG_TAG, "No username for logging liveTV.");
            return;
        }
        String action;
        if (isStarted) {
            action = ServerApi.PLAYBACK_ACTION_START;
        } else {
            action = ServerApi.PLAYBACK_ACTION_STOP;
        }
        String appName = app.getString(R.string.app_name);
        // The result is only logged; a failed report is not retried.
        app.serverApi.logChannelPlayback(app.settings.getUsername(), channelID, appName, action, SERVICE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        Log.d(LOG_TAG, "Channel playback " + action + " complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(LOG_TAG, "Failed to log channel playback", e);
                    }
                });
    }

    public void logPlayback(String programUid, boolean isStarted, int position) {
        if (!app.settings.isUserLoggedIn()) {
            Log.v(LOG_TAG, "No username for logging Playback.");
            return;
        }
        String action;
        if (isStarted) {
            action = ServerApi.PLAYBACK_ACTION_START;
        } else {
            action = ServerApi.PLAYBACK_ACTION_STOP;
        }

        // The key joins uid and action with no separator and is compared case-insensitively
        // against only the previous call. For example, start, start sends once, while start, stop,
        // start sends all three.
        String messageToLog = programUid + action;
        boolean isNewMessage = !messageToLog.equalsIgnoreCase(lastLogMessageContent);

        // Updated before the request finishes, so a failed send still blocks an identical repeat.
        lastLogMessageContent = messageToLog;
        if (isNewMessage) {
            String source = app.getString(R.string.app_name);
            app.serverApi.logRecordingPlayback(app.settings.getUsername(), programUid, source, action, SERVICE, String.valueOf(position))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) { }

                        @Override
                        public void onComplete() {
                            Log.d(LOG_TAG, "Recording playback " + action + " complete");
                            // Only a successful stop is published; start reports and failed sends
                            // emit nothing.
                            if (!isStarted) {
                                recordingPlaybackSubject.onNext(programUid);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(LOG_TAG, "Failed to log recording playback", e);
                        }
                    });
        } else {
            // skipping log message send.
            Log.v(LOG_TAG, "Skipping log recording playback");
        }
    }
}
