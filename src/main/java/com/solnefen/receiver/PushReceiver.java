/*
 * Accepts broadcasts without acting on them; onReceive has an empty body.
 */
package com.solnefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
