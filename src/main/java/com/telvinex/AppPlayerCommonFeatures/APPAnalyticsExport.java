/*
 * Logs the player's analytics export packet at two points. Each analytics event callback logs it
 * while a player is set. destroy logs it once more, only if it is non-null and non-empty, then
 * drops the player so later events log nothing. The static factory supplies the VOCommonPlayerImpl
 * that the control helper initializes.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.util.Log;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

public class APPAnalyticsExport implements VOOSMPAnalyticsExportListener {
	private final static String TAG = "@@@APPAnalyticsExport";
	private VOCommonPlayer commonPlayer =  null;
    /**
     * Package-private, so only code in this package can create an exporter.
     */
    APPAnalyticsExport(){
    }
	
	public static boolean isCommonPlayer(){
		return true;
	}
	
    public static VOCommonPlayer createExportCommonPlayer() {
        return new VOCommonPlayerImpl();
    }
    
    public void setPlayer(VOCommonPlayer commonPlayer) {
        this.commonPlayer = commonPlayer;
    }
	
	@Override
	public void onVOAnalyticsEvent() {
        if (commonPlayer != null) {
            Log.i(TAG, "[APP]Analytics Export Packet: " + commonPlayer.getAnalyticsExportPacket());
        }
	}

    public void destroy() {
        String exportPacket;
        if(commonPlayer == null) {
            return;
        }
        if((exportPacket = commonPlayer.getAnalyticsExportPacket())!=null) {
            if (exportPacket.length() > 0) {
                Log.i(TAG, "[APP]Analytics Export Packet: " + exportPacket);
            }
        }
        commonPlayer = null;
    }

}
