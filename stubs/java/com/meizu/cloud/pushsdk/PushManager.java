// Stand-in for the Meizu (Flyme) push SDK's PushManager. A registration answers the way the SDK
// answers, by a broadcast to the app's MzPushMessageReceiver (action REGISTER_FEEDBACK, limited to
// this package). On a Meizu (MzSystemUtils) it issues the push id, worked out from the app id and
// the device's ANDROID_ID (the same on every call): onRegisterStatus gets RegisterStatus code "0"
// with that push id, and getPushId returns it. Elsewhere it gets a failed RegisterStatus without a
// push id, and none is issued.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import java.util.UUID;

public class PushManager {

    /** The action the app's receiver is declared with in the manifest. */
    static final String REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";

    private static String pushId;

    private PushManager() {
    }

    public static void register(Context context, String appId, String appKey) {
        Intent intent = new Intent(REGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        if (MzSystemUtils.isBrandMeizu(context)) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            pushId = UUID.nameUUIDFromBytes((appId + "/" + device).getBytes()).toString();
            intent.putExtra(MzPushMessageReceiver.EXTRA_REGISTER_STATUS, new RegisterStatus("0", "registered", pushId));
        } else {
            intent.putExtra(MzPushMessageReceiver.EXTRA_REGISTER_STATUS,
                    new RegisterStatus("-1", "no Flyme push service on this device", null));
        }
        context.sendBroadcast(intent);
    }

    public static String getPushId(Context context) {
        return pushId;
    }
}
