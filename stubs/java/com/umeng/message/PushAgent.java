// Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push), written from the push library's
// calls only. The real SDK cannot run on this host (classes the JVM's verifier rejects, Android
// native libraries, Umeng's servers). Umeng push has no device check, and its servers are the hosts
// this machine lacks, so the stand-in issues the device token they would: worked out from the app
// key given to UMConfigure.init and the device's ANDROID_ID, the same on every call. register
// answers through the caller's IUmengRegisterCallback, on the main thread, with onSuccess(token),
// and getRegistrationId returns it.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

public class PushAgent {

    private static String deviceToken;

    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void register(final IUmengRegisterCallback callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceToken = UUID.nameUUIDFromBytes((UMConfigure.appKey + "/" + device).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public String getRegistrationId() {
        return deviceToken;
    }

    public void onAppStart() {
    }
}
