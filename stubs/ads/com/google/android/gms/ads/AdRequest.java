/*
 * Stand-in for the Google Mobile Ads SDK class of the same name, which is not served here: just
 * the members that Admob calls. An ad request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

}
