/* Stand-in for the video-player SDK's logger (the SDK is not here): writes to android.util.Log. */
package com.telvinex.OSMPUtils;

import android.util.Log;

public class voLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
