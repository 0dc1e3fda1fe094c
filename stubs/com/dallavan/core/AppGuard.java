// Stand-in for the maker's AppGuard (com.dallavan.core): like a licence server's, its check always refuses.
package com.dallavan.core;

import android.app.Activity;

public final class AppGuard {
    private AppGuard() {
    }

    public static void check(Activity activity, FinishCallback callback) {
        callback.onFinish();
    }
}
