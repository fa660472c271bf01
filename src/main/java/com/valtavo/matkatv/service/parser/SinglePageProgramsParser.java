/*
 * Extracts a list of programs from a JSON reply that may be shaped in three ways and hands it to
 * an UpdateProgramsInterface listener. When the list is found it calls updatePrograms, then
 * updateReady(true). On a failed request or an unusable reply it calls only updateReady(false).
 */
package com.valtavo.matkatv.service.parser;

import android.util.Log;

import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.service.network.HttpJSONListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinglePageProgramsParser implements HttpJSONListener {

    private static final String LOG_TAG = SinglePageProgramsParser.class.getSimpleName();
    private final UpdateProgramsInterface listener;

    public SinglePageProgramsParser(UpdateProgramsInterface listener) {
        this.listener = listener;
    }

    @Override
    public void handleSuccessJsonResponse(JSONObject jsonObject) {
        Log.d(LOG_TAG, "Programs loaded.. parsing..");

        try {
            // Holds whichever object carries programList. The checks run in order, so "epg" wins
            // over "recordedContent" when both are present.
            JSONObject recordedContent = null;

            // The program list is either wrapped in "epg" or "recordedContent", or sits at the top level
            if (jsonObject.has("epg")) {
                recordedContent = jsonObject.getJSONObject("epg");
            } else if (jsonObject.has("recordedContent")) {
                recordedContent = jsonObject.getJSONObject("recordedContent");
            } else if (jsonObject.has("programList")) {
                recordedContent = jsonObject;
            }

            if (recordedContent == null) {
                // With no known wrapper there are no programs to give: only updateReady(false).
                listener.updateReady(false);
                return;
            }

            // A missing programList throws JSONException, which the outer catch turns into
            // updateReady(false).
            JSONObject programList = recordedContent.getJSONObject("programList");

            List<Program> programs = new ArrayList<>();
            JSONArray programsArray;

            // isNull is true both for an absent key and an explicit JSON null; either way an empty
            // list is delivered with updateReady(true).
            if (!programList.isNull("programs")) {
                programsArray = programList.getJSONArray("programs");

                for (int i = 0; i < programsArray.length(); i++) {
                    // A program that throws JSONException is logged and skipped: with programs [a,
                    // b] and b failing, the listener receives [a] and still ready=true.
                    try {
                        JSONObject programJson = programsArray.getJSONObject(i);
                        Program program = JsonUtil.parseProgram(programJson);
                        programs.add(program);
                    } catch (JSONException e1) {
                        Log.e(LOG_TAG, "Failed to parse program", e1);
                    }
                }
            }

            listener.updatePrograms(programs);
            listener.updateReady(true);

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to parse programs", e);
            listener.updateReady(false);
        }
    }

    @Override
    public void handleErrorResponse(QvikException e) {
        Log.e(LOG_TAG, "Failed to load programs", e);
        listener.updateReady(false);
    }
}
