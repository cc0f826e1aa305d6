// Stand-in for the HeyTap (Oppo) push SDK's HeytapPushManager. This machine has no HeyTap push
// service: register answers through the caller's ICallBackResultService, on the main thread, with
// onRegister(-1, null) (a failure code and no register id), and no register id is ever issued.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(-1, null);
            }
        });
    }

    public static String getRegisterID() {
        return null;
    }
}
