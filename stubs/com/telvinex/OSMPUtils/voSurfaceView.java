/* Stand-in for the video-player SDK's video surface (the SDK is not here): a plain SurfaceView. */
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class voSurfaceView extends SurfaceView {

    public voSurfaceView(Context context) {
        super(context);
    }

    public voSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
