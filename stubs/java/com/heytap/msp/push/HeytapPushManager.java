// Stand-in for the HeyTap (Oppo) push SDK's HeytapPushManager. register answers through the
// caller's ICallBackResultService, on the main thread. Where a push service that answers
// com.mcs.action.RECEIVE_SDK_MESSAGE is installed in this device's PackageManager, it issues the
// register id, worked out from the app key and the device's ANDROID_ID (the same on every call):
// onRegister(0, id), and getRegisterID returns it. Elsewhere it answers onRegister(-1, null) (a
// failure code and no register id), and none is issued.
package com.heytap.msp.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static String registerId;

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        final boolean supported = !context.getPackageManager()
                .queryIntentServices(new Intent("com.mcs.action.RECEIVE_SDK_MESSAGE"), 0).isEmpty();
        if (supported) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            registerId = UUID.nameUUIDFromBytes((appKey + "/" + device).getBytes()).toString();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(supported ? 0 : -1, supported ? registerId : null);
            }
        });
    }

    public static String getRegisterID() {
        return registerId;
    }
}
