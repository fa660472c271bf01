/*
 * Adds show and dismiss to the platform ProgressBar; both only toggle visibility. The three
 * constructors pass straight through to the platform ones.
 */
package com.valtavo.matkatv.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A spinner for loading content, shown and hidden by the screens.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        // Uses GONE rather than INVISIBLE, so a dismissed spinner gives up its layout space.
        setVisibility(GONE);
    }
}
