package com.valtavo.matkatv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valtavo.matkatv.R;

/**
 * Viaplay panel for a user with an activated licence: a button that opens the Viaplay app.
 */
public class ViaplayLaunchView extends LinearLayout {

    public ViaplayLaunchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_viaplay_launch, this, true);
    }

    public void setOnLaunchClickListener(Runnable listener) {
        findViewById(R.id.viaplay_launch_button).setOnClickListener(v -> listener.run());
    }
}
