// Stand-in for the Google Mobile Ads SDK's AdRequest: there is no ad service here, so a request
// carries nothing. Only the members MainActivity calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
