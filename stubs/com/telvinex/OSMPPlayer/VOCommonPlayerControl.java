/* Stand-in for a video-player SDK interface (the SDK is a closed native renderer that is not here): only the members the app calls. */
package com.telvinex.OSMPPlayer;

import android.view.SurfaceView;
import android.view.View;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayerControl {
    VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    VO_OSMP_RETURN_CODE setView(View view);

    VO_OSMP_RETURN_CODE start();

    VO_OSMP_RETURN_CODE pause();

    VO_OSMP_RETURN_CODE stop();

    VO_OSMP_RETURN_CODE close();

    VO_OSMP_RETURN_CODE suspend(boolean keepAudio);

    VO_OSMP_RETURN_CODE resume(SurfaceView view);

    VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    long setPosition(long msec);

    VO_OSMP_RETURN_CODE setPreference(VO_OSMP_PREFERENCE preference);

    VO_OSMP_RETURN_CODE destroy();
}
