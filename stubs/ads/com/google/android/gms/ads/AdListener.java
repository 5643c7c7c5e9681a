/*
 * Stand-in for the Google Mobile Ads SDK class of the same name, which is not served here: just
 * the members that Admob calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

}
