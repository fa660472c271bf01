package com.valtavo.matkatv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valtavo.matkatv.R;

/**
 * Viaplay panel for a user without the licence: an offer text and a purchase button.
 */
public class ViaplayPurchaseView extends LinearLayout {

    public ViaplayPurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_viaplay_purchase, this, true);
    }

    public void setOnPurchaseClickListener(Runnable listener) {
        findViewById(R.id.viaplay_purchase_button).setOnClickListener(v -> listener.run());
    }
}
