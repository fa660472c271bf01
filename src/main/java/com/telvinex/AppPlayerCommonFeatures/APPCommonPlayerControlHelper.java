/*
 * Builds a ready-to-use player. createPlayer resolves the app's native library path, packs it with
 * the context into a VOOSMPInitParam, gets a player from APPAnalyticsExport's factory and calls
 * init with the chosen engine.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.content.Context;
import android.util.Log;

import com.valtavo.matkatv.util.TelviNexUtil;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPType;

public class APPCommonPlayerControlHelper {
	private static final String TAG = "APPCommonPlayerControlHelper";

	public static VOCommonPlayer createPlayer(Context context, VOOSMPType.VO_OSMP_PLAYER_ENGINE engine) {
		String nativeLibPath = TelviNexUtil.getUserNativeLibPath(context);

		VOOSMPInitParam voOSMPInitParam = new VOOSMPInitParam();
		voOSMPInitParam.setContext(context);
		voOSMPInitParam.setLibraryPath(nativeLibPath);

		VOCommonPlayer player = APPAnalyticsExport.createExportCommonPlayer();

		VOOSMPType.VO_OSMP_RETURN_CODE returnCode = player.init(engine, voOSMPInitParam);
		if (returnCode == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			Log.i(TAG, "MediaPlayer is initialized.");
		} else {
			Log.e(TAG, "MediaPlayer is initialized failed! ret : " + returnCode);
		}

		// The player is returned even when init fails; the failure shows only in the error log, so
		// callers cannot tell from the result alone.
		return player;
	}
}
