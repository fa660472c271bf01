/*
 * Builds one offer card by inflating its layout into itself and looking up the text views and
 * buttons once, in the constructor. The setters write text and visibility into those views. A
 * click on the select button goes to whatever listener the caller sets.
 */
package com.valtavo.matkatv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.matkatv.R;

/**
 * One offer of a product: contract name, price, duration and normal price, a terms button and a
 * button that selects the offer.
 */
public class HybrisSubProduct extends LinearLayout {
    private final TextView contractName;
    private final TextView contractPrice;
    private final TextView contractDuration;
    private final TextView contractNormPrice;
    private final View termsButton;
    private final View selectButton;

    public HybrisSubProduct(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Shows a chosen offer (activated) in another colour.
        setBackgroundResource(R.drawable.shop_offer_background);
        // Passing true as attachToRoot puts the layout's views under this LinearLayout, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_hybris_sub_product, this, true);
        contractName = findViewById(R.id.contract_name);
        contractPrice = findViewById(R.id.contract_price);
        contractDuration = findViewById(R.id.contract_duration);
        contractNormPrice = findViewById(R.id.contract_norm_price);
        termsButton = findViewById(R.id.contract_terms_button);
        selectButton = findViewById(R.id.contract_select_button);
    }

    /**
     * The price keeps its current visibility; only its text changes.
     */
    public void setContractPrice(String price) {
        contractPrice.setText(price);
    }

    /**
     * visibility takes a View constant such as VISIBLE or GONE, so a caller can hide a field it
     * has no value for.
     */
    public void setContractDuration(String duration, int visibility) {
        setText(contractDuration, duration, visibility);
    }

    public void setContractNormPrice(String normPrice, int visibility) {
        setText(contractNormPrice, normPrice, visibility);
    }

    public void setContractName(String name, int visibility) {
        setText(contractName, name, visibility);
    }

    public void setContractTermsButtonVisibility(int visibility) {
        termsButton.setVisibility(visibility);
    }

    public void setOnSelectProductEvent(View.OnClickListener listener) {
        selectButton.setOnClickListener(listener);
    }

    /**
     * Shared by the setters that take a visibility; the text is set even when the view ends up
     * hidden.
     */
    private static void setText(TextView view, String text, int visibility) {
        view.setText(text);
        view.setVisibility(visibility);
    }
}
