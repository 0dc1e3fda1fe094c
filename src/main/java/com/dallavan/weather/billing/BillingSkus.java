/*
 * Returns the two product ids the price query asks for; Arrays.asList gives a fixed-size list, so
 * callers can't add or remove ids.
 */
package com.dallavan.weather.billing;

import java.util.Arrays;
import java.util.List;

/**
 * The in-app products whose prices the purchase dialog shows: the remove-ads upgrade and its
 * former price, shown struck through.
 */
public class BillingSkus {

    public static List<String> getSkuList() {
        return Arrays.asList("com.top.weather.remove_ads", "com.top.weather.remove_ads.def");
    }
}
