// Stand-in for the Google Mobile Ads entry point: initialize only notes the app id in the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        // No SDK is set up.
        Log.d("MobileAds", "Stand-in ads initialised for app id " + appId);
    }
}
