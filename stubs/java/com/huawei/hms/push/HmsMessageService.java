// Stand-in for Huawei HMS Push's HmsMessageService: the Android service HMS Core calls with new
// tokens and messages. Keeps the callbacks the app's subclass overrides; their bodies do nothing.
// The stand-in HmsInstanceId returns the token from getToken and no messages come, so nothing
// calls them except tests.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception e) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageDelivered(String msgId, Exception e) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onDeletedMessages() {
    }
}
