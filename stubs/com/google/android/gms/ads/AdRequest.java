/*
 * Stand-in for the ad service's ad request, which no registry here serves: a request that carries
 * nothing, for the InterstitialAd stand-in beside it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
