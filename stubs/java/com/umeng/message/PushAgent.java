// Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push), written from the push library's
// calls only. The real SDK cannot run on this host (classes the JVM's verifier rejects, Android
// native libraries, Umeng's servers). Umeng push has no device check, but its servers are hosts
// this machine lacks: register answers through the caller's IUmengRegisterCallback, on the main
// thread, with onFailure (no device token), and no device token is ever issued.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent();
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "Umeng push servers are not reachable from this machine");
            }
        });
    }

    public String getRegistrationId() {
        return null;
    }

    public void onAppStart() {
    }
}
