// Stand-in for the Vivo push SDK's OpenClientPushMessageReceiver: the broadcast receiver the
// Vivo push service reports reg ids and notification clicks to. Keeps the callbacks the app's
// subclass overrides. onReceive passes a reg id (sent by the stand-in PushClient on a Vivo device)
// to onReceiveRegId; no notifications come, so tests call onNotificationMessageClicked directly.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_REG_ID = "reg_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra(EXTRA_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);
}
