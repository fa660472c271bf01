/*
 * Stand-in for the Google Cast framework's ExpandedControllerActivity (the framework is not served
 * in a version that joins this build). Like the framework's, it refuses to start without a
 * connected session and shows the app's override of its layout, cast_expanded_controller_activity,
 * whose "toolbar" becomes the action bar.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public class ExpandedControllerActivity extends AppCompatActivity {
    private UIMediaController uiMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastContext castContext = CastContext.getSharedInstance(this);
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        if (session == null || !session.isConnected()) {
            throw new IllegalStateException("No connected cast session");
        }
        uiMediaController = new UIMediaController(castContext.getSessionManager());
        setContentView(getResources().getIdentifier("cast_expanded_controller_activity", "layout", getPackageName()));
        Toolbar toolbar = findViewById(getResources().getIdentifier("toolbar", "id", getPackageName()));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public UIMediaController getUIMediaController() {
        return uiMediaController;
    }
}
