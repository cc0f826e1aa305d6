// Stand-in for the Vivo push SDK's PushClient. This machine is not a Vivo device and has no Vivo
// push service: isSupport() is false, turnOnPush answers through the caller's listener, on the
// main thread, with state -1 (a failure), and no reg id is ever issued.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushClient {

    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        return new PushClient();
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(final IPushActionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(-1);
            }
        });
    }

    public String getRegId() {
        return null;
    }
}
