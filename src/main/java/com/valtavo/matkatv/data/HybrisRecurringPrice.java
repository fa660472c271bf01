/*
 * Holds a recurring price as a currency, a contract and an ordered list of price entries, built
 * from JSON by fromJson and read back through getters.
 */
package com.valtavo.matkatv.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybrisRecurringPrice {
    
    private String currency;
    private HybrisContract contract;
    private ArrayList<HybrisPrice> pricing;
    
    /**
     * Reads the keys currency, contract and pricing; a missing key makes the JSON getters throw
     * JSONException. Any such exception drops the half-built object and returns null, so callers
     * must check for null.
     */
    static HybrisRecurringPrice fromJson(final JSONObject json) {
        try {
            final HybrisRecurringPrice recurringPrice = new HybrisRecurringPrice();
            recurringPrice.setCurrency(json.getString("currency"));
            recurringPrice.setContract(HybrisContract.fromJson(json.getJSONObject("contract")));
            final ArrayList<HybrisPrice> pricing = new ArrayList<>();
            final JSONArray priceJsonArray = json.getJSONArray("pricing");
            // Entries are added in array order, so pricing index i matches the JSON array's index
            // i; an empty array gives an empty list, not null.
            for(int i=0; i < priceJsonArray.length(); i++) {
                pricing.add(HybrisPrice.fromJson(priceJsonArray.getJSONObject(i)));
            }
            recurringPrice.setPricing(pricing);
            return recurringPrice;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    
    public String getCurrency() {
        return currency;
    }
    
    public void setCurrency(final String currency) {
        this.currency = currency;
    }
    
    public HybrisContract getContract() {
        return contract;
    }
    
    public void setContract(final HybrisContract contract) {
        this.contract = contract;
    }
    
    public ArrayList<HybrisPrice> getPricing() {
        return pricing;
    }
    
    public void setPricing(final ArrayList<HybrisPrice> pricing) {
        this.pricing = pricing;
    }
}
