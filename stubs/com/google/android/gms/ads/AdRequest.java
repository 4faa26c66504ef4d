// Stand-in for the mobile ad SDK, which no registry serves: see README.md, "Stand-ins".
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
