/*
 * Computes prices from Hybris price tiers: a contract total summed period by period, a single item
 * price, and the highest listed price.
 */
package com.valtavo.matkatv.util;

import com.valtavo.matkatv.data.HybrisPrice;
import com.valtavo.matkatv.data.HybrisRecurringPrice;

import java.util.ArrayList;

public class ProductPriceUtil {

    /**
     * Walks the tiers in order, adding the tier price once per period it covers and advancing
     * currentPeriod, and stops once the contract period count is passed. Example: with 12 periods,
     * tiers 1..3 at 5.0 and 4..-1 at 10.0 give 3×5 + 9×10 = 105.
     */
    public static double getTotalPrice(HybrisRecurringPrice price) {
        double totalPrice = 0.0;
        int periodCount = price.getContract().getPeriod();
        int currentPeriod = 1;
        for (HybrisPrice p : price.getPricing()) {
            if (periodCount < currentPeriod) break;
            int intervalStart = p.getIntervalStart();
            int intervalEnd = p.getIntervalEnd();
            if (intervalStart == intervalEnd) {
                totalPrice += p.getPrice();
                currentPeriod++;
            } else if (intervalStart < intervalEnd) {
                for (int i=intervalStart; i<=intervalEnd; i++) {
                    totalPrice += p.getPrice();
                    currentPeriod++;
                }
            } else if (intervalStart == currentPeriod && intervalEnd == -1) {
                for (int i=intervalStart; i<=periodCount; i++) {
                    totalPrice += p.getPrice();
                    currentPeriod++;
                }
            }
        }
        return totalPrice;
    }

    /**
     * A lone open-ended tier gives its own price; otherwise the highest tier price is taken, and
     * an empty list yields 0.0.
     */
    public static double getItemPrice(ArrayList<HybrisPrice> priceList) {
        double price = 0.0;
        if (priceList.size() == 1 && priceList.get(0).getIntervalEnd() == -1) {
            price = priceList.get(0).getPrice();
        } else {
            for (int i=0; i<priceList.size(); i++) {
                price = Math.max(price, priceList.get(i).getPrice());
            }
        }
        return price;
    }

    public static double getNormalPrice(ArrayList<HybrisPrice> priceList) {
        double price = 0.0;
        for (HybrisPrice hybrisPrice : priceList) {
            price = Math.max(price, hybrisPrice.getPrice());
        }
        return price;
    }

}
