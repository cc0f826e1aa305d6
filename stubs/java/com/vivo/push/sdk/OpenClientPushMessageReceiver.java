// Stand-in for the Vivo push SDK's OpenClientPushMessageReceiver: the broadcast receiver the
// Vivo push service reports reg ids and notification clicks to. Keeps the callbacks the app's
// subclass overrides. This machine has no Vivo push service, so nothing is sent to it; onReceive
// does nothing and tests call the callbacks directly.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);
}
