/*
 * Handles incoming push messages. Each one goes first to the push library's dialog handler with
 * display type 1, then to AppHelper.showPushNotification with the same extras.
 */
package com.solnefen.service;

import android.os.Bundle;

import com.nifty.cloud.mb.core.NCMBDialogPushConfiguration;
import com.nifty.cloud.mb.core.NCMBGcmListenerService;
import com.nifty.cloud.mb.core.NCMBPush;

import unnamed.AppHelper;
import unnamed.AppLogger;

public class NCMBCustomService extends NCMBGcmListenerService {

    /**
     * The field is static, so every instance shares one configuration, and its display type is set
     * again on each message.
     */
    static NCMBDialogPushConfiguration dialogPushConfiguration = new NCMBDialogPushConfiguration();

    // プッシュ通知受信時に呼び出されるメソッド
    @Override
    public void onMessageReceived(String from, Bundle extras) {
        AppLogger.debug("NCMBCustomService");
        // ダイアログ表示で通知をする場合
        dialogPushConfiguration.setDisplayType(1);

        NCMBPush.dialogPushHandler(this, extras, dialogPushConfiguration);
        AppHelper.showPushNotification(extras);
    }
}
