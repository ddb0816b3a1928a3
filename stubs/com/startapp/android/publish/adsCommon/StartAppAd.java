/*
 * Stand-in for the StartApp ad service's ad, which can't be had here: a back press shows nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void onBackPressed() {
    }
}
