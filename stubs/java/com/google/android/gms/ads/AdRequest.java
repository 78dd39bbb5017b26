package com.google.android.gms.ads;

/** Stand-in for Google Play services' ad request (an ad service, not available here): it requests nothing. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
