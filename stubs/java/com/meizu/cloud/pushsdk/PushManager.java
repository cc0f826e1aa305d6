// Stand-in for the Meizu (Flyme) push SDK's PushManager. This machine has no Flyme push service:
// a registration answers the way the SDK answers, by a broadcast to the app's
// MzPushMessageReceiver (action REGISTER_FEEDBACK, limited to this package), whose
// onRegisterStatus gets a failed RegisterStatus without a push id. No push id is ever issued.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

public class PushManager {

    /** The action the app's receiver is declared with in the manifest. */
    static final String REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";

    private PushManager() {
    }

    public static void register(Context context, String appId, String appKey) {
        Intent intent = new Intent(REGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MzPushMessageReceiver.EXTRA_REGISTER_STATUS,
                new RegisterStatus("-1", "no Flyme push service on this device", null));
        context.sendBroadcast(intent);
    }

    public static String getPushId(Context context) {
        return null;
    }
}
