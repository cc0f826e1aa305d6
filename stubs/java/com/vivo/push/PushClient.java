// Stand-in for the Vivo push SDK's PushClient. isSupport() is worked out from this device: a Vivo
// (Build.MANUFACTURER). turnOnPush answers through the caller's listener, on the main thread: on a
// Vivo it issues the reg id, worked out from the app's package and the device's ANDROID_ID (the
// same on every call), answers state 0 (success) and then hands the reg id to the app's
// OpenClientPushMessageReceiver by a broadcast (action RECEIVE, limited to this package), and
// getRegId returns it; elsewhere it answers state -1 (a failure) and issues nothing.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {

    /** The action the app's receiver is declared with in the manifest. */
    static final String RECEIVE = "com.vivo.pushclient.action.RECEIVE";

    private static String regId;

    private final Context context;

    private PushClient(Context context) {
        this.context = context;
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void turnOnPush(final IPushActionListener listener) {
        final boolean supported = isSupport();
        if (supported) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device).getBytes()).toString();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(supported ? 0 : -1);
                if (supported) {
                    Intent intent = new Intent(RECEIVE);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    public String getRegId() {
        return regId;
    }
}
