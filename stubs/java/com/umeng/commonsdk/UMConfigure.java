// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common), written from the push library's calls
// only. The real SDK cannot run on this host: its classes are version 51 without stack map frames,
// so any Java 8+ JVM rejects them (VerifyError), and it would talk to Umeng's servers. Here init
// keeps the app key, from which the push stand-in (com.umeng.message.PushAgent) issues the device
// token.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** The app key of the last init. */
    public static String appKey;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
    }
}
