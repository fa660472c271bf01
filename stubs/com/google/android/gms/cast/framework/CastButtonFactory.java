/*
 * Stand-in for the Google Cast framework's CastButtonFactory (the framework is not served in a
 * version that joins this build). The menu item gets a cast button that, like the framework's
 * route button, is hidden while no receiver is available and shown otherwise; a tap while
 * connected stops casting.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("No menu item with id " + menuResourceId);
        }
        CastContext castContext = CastContext.getSharedInstance(context);
        Button button = new Button(context);
        button.setText(item.getTitle());
        CastStateListener stateListener = state ->
                button.setVisibility(state == CastState.NO_DEVICES_AVAILABLE ? View.GONE : View.VISIBLE);
        stateListener.onCastStateChanged(castContext.getCastState());
        button.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                castContext.addCastStateListener(stateListener);
                stateListener.onCastStateChanged(castContext.getCastState());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                castContext.removeCastStateListener(stateListener);
            }
        });
        button.setOnClickListener(v -> castContext.getSessionManager().endCurrentSession(true));
        item.setActionView(button);
    }
}
