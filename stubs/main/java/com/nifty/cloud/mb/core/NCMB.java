// Stand-in for the NCMB push backend SDK (not served here): start-up does nothing.
package com.nifty.cloud.mb.core;

import android.content.Context;

public class NCMB {

    public static void initialize(Context context, String applicationKey, String clientKey) {
    }
}
