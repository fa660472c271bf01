/*
 * Premium level of a series, parsed from an integer code.
 */
package com.valtavo.matkatv.ruutu.model;

public enum PremiumMode {
    AllFree,
    SomeFree,
    AllPremium;

    /**
     * 1 gives SomeFree and 2 gives AllPremium; 0, negative values and any other code fall back to
     * AllFree.
     */
    public static PremiumMode parse(int value) {
        switch (value) {
            case 1:
                return SomeFree;
            case 2:
                return AllPremium;
        }
        return AllFree;
    }

}
