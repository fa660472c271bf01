/*
 * Formats program text: it turns a description into a SpannableString with clickable links, and
 * formats air dates in Finnish time.
 */
package com.valtavo.matkatv.util;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;

import com.valtavo.matkatv.data.Program;

import java.text.SimpleDateFormat;

public class StringUtil {
    private static final String LOG_TAG = StringUtil.class.getSimpleName();

    /**
     * The shared formatter gets the Finnish zone once in the static block, so every formatted air
     * date shows Finnish local time whatever the device zone is.
     */
    public static final SimpleDateFormat programLong = new SimpleDateFormat("EEE HH:mm d.M.yyyy");
    static {
        programLong.setTimeZone(DateUtil.FINNISH_TZ);
    }

    @NonNull
    public static SpannableString toSpannableString(String description) {
        SpannableString spannableTitle = new SpannableString(description);
        // If linking fails, the error is logged and the plain, unlinked text is still returned.
        try {
            Linkify.addLinks(spannableTitle, Linkify.ALL);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to add links to the string", e);
        }
        return spannableTitle;
    }

    public static String formatAirDate(Program program) {
        return programLong.format(program.getAirDate());
    }
}
