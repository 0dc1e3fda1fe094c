// Stand-in for the maker's FinishCallback (com.dallavan.core): told when AppGuard ends the app.
package com.dallavan.core;

public interface FinishCallback {
    void onFinish();
}
