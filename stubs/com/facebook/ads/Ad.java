// Stand-in for Facebook Audience Network's Ad: no ads are served here.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
