// Stand-in for the maker's CoreHelper (com.dallavan.core): no remote ad switch and nothing shown on back.
package com.dallavan.core;

import android.app.Activity;

public final class CoreHelper {
    private CoreHelper() {
    }

    public static boolean isAdDisabled() {
        return false;
    }

    /** Returns true when the back press was used for something of the library's own. */
    public static boolean consumeBackPress(Activity activity) {
        return false;
    }
}
