/*
 * Stand-in for the Audience Network SDK (an ad service, not rebuilt here): only the call that the
 * launch screen makes. It starts nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
