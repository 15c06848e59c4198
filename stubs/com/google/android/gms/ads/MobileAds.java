// Stand-in for Google's ad SDK, which no registry here serves: ads are not rebuilt, so
// initialising them does nothing. Only the member that the activities call is here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
