package com.valtavo.matkatv.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract of a recurring price: its length in months, 0 when there is no contract. Filled by
 * fromJson or by Gson, so the field name is the JSON key.
 */
public class HybrisContract {

    private int period;

    /**
     * Reads the "period" key. A missing key throws, so the caller drops the whole recurring price.
     */
    static HybrisContract fromJson(final JSONObject json) throws JSONException {
        final HybrisContract contract = new HybrisContract();
        contract.period = json.getInt("period");
        return contract;
    }

    public int getPeriod() {
        return period;
    }
}
