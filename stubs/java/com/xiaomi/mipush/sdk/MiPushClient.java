// Stand-in for the Xiaomi MiPush SDK's MiPushClient. This machine has no MiPush service:
// shouldUseMIUIPush is false; a registration answers the way the SDK answers, by a broadcast to
// the app's PushMessageReceiver (action RECEIVE_MESSAGE, limited to this package), whose
// onReceiveRegisterResult gets a failed "register" result (code -1, no reg id). No reg id is ever
// issued.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MiPushClient {

    /** The action the app's receiver is declared with in the manifest. */
    static final String RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private MiPushClient() {
    }

    public static boolean shouldUseMIUIPush(Context context) {
        return false;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent(RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE,
                new MiPushCommandMessage("register", new ArrayList<String>(), -1L, "no MiPush service on this device"));
        context.sendBroadcast(intent);
    }

    public static String getRegId(Context context) {
        return null;
    }
}
