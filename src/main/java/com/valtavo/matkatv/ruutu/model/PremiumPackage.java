/*
 * Package tiers, with product id strings that RuutuChannel.convertFromDomainModel matches to set a
 * channel's tier.
 */
package com.valtavo.matkatv.ruutu.model;

public enum PremiumPackage {
    Free,
    Entertainment,
    Pro;

    public static final String REGISTERED_PACKAGE_ID = "2687403";
    public static final String ENTERTAINMENT_PACKAGE_ID = "744162";
    public static final String PRO_PACKAGE_ID = "639075";
    public static final String SPORT_PACKAGE_ID = "3062072";
}
