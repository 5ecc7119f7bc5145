// Stand-in for the NCMB push backend SDK (not served here): open tracking and the push dialog do
// nothing (no dialog activity is shown; the app shows its own notification).
package com.nifty.cloud.mb.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NCMBPush {

    public static void trackAppOpened(Intent intent) {
    }

    public static void dialogPushHandler(Context context, Bundle extras, NCMBDialogPushConfiguration config) {
    }
}
