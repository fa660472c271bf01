package com.valtavo.matkatv.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One price step of a recurring price: the monthly price for the periods intervalStart to
 * intervalEnd. An intervalEnd of -1 means the step runs to the end of the contract. Filled by
 * fromJson or by Gson through ProductsItem.recurringPrice, so the field names are the JSON keys.
 */
public class HybrisPrice {

    private double price;
    private int intervalStart;
    private int intervalEnd;

    /**
     * Reads the "price", "intervalStart" and "intervalEnd" keys. A missing key throws, so the
     * caller drops the whole recurring price.
     */
    static HybrisPrice fromJson(final JSONObject json) throws JSONException {
        final HybrisPrice hybrisPrice = new HybrisPrice();
        hybrisPrice.price = json.getDouble("price");
        hybrisPrice.intervalStart = json.getInt("intervalStart");
        hybrisPrice.intervalEnd = json.getInt("intervalEnd");
        return hybrisPrice;
    }

    public double getPrice() {
        return price;
    }

    public int getIntervalStart() {
        return intervalStart;
    }

    public int getIntervalEnd() {
        return intervalEnd;
    }
}
