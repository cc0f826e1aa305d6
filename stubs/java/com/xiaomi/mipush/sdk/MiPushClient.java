// Stand-in for the Xiaomi MiPush SDK's MiPushClient. shouldUseMIUIPush is worked out from this
// device: a Xiaomi (Build.MANUFACTURER). A registration answers the way the SDK answers, by a
// broadcast to the app's PushMessageReceiver (action RECEIVE_MESSAGE, limited to this package),
// whose onReceiveRegisterResult gets a "register" result. On a Xiaomi it issues the reg id, worked
// out from the app id and the device's ANDROID_ID (the same on every call): code 0 with that reg
// id, and getRegId returns it. Elsewhere it is a failure (code -1, no reg id), and none is issued.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    /** The action the app's receiver is declared with in the manifest. */
    static final String RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static String regId;

    private MiPushClient() {
    }

    public static boolean shouldUseMIUIPush(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent(RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        if (shouldUseMIUIPush(context)) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            regId = UUID.nameUUIDFromBytes((appId + "/" + device).getBytes()).toString();
            intent.putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE,
                    new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null));
        } else {
            intent.putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE,
                    new MiPushCommandMessage("register", new ArrayList<String>(), -1L, "no MiPush service on this device"));
        }
        context.sendBroadcast(intent);
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
