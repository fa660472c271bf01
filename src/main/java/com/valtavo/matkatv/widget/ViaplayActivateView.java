package com.valtavo.matkatv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valtavo.matkatv.R;

/**
 * Viaplay panel for a user with the licence that is not yet activated: a button to activate the
 * account on Viaplay's site and one to say it is already activated.
 */
public class ViaplayActivateView extends LinearLayout {

    public ViaplayActivateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_viaplay_activate, this, true);
    }

    public void setOnActivateClickListener(Runnable listener) {
        findViewById(R.id.viaplay_activate_button).setOnClickListener(v -> listener.run());
    }

    public void setOnAlreadyActivatedClickListener(Runnable listener) {
        findViewById(R.id.viaplay_already_activated_button).setOnClickListener(v -> listener.run());
    }
}
