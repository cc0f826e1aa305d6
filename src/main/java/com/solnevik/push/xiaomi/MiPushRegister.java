/*
 * Starts the Xiaomi channel. register checks whether the device should use MIUI push, adds the
 * Xiaomi parser and calls MiPushClient.registerPush; the token later arrives in MiPushReceiver.
 * isSupport caches its answer for the rest of the process.
 */
package com.solnevik.push.xiaomi;

import android.app.Application;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.solnevik.push.base.BasePushActivity;
import com.solnevik.push.base.utils.KLog;

public class MiPushRegister {

    static final String TAG="Xiaomi";

    static final String PLATFORM =TAG.toLowerCase();

    /**
     * Null until the first isSupport call, then holds the cached answer, so later calls skip the
     * SDK check.
     */
    static Boolean isSupport;


    public static boolean register(Context context, String appId, String appKey) {
        try {
            if(!MiPushRegister.isSupport(context)) {
                KLog.d(TAG,"当前设备不支持小米通道");
                return false;
            }
            // The parser is added before registerPush, so if registerPush throws, the parser stays
            // added while false is returned.
            BasePushActivity.addMsgParser(new MiPushMessageParseImpl());
            MiPushClient.registerPush(context, appId, appKey);
            KLog.d(TAG,"小米通道注册完成");
            return true;
        }catch (Exception e){
            KLog.e(TAG,e,"小米注册发生异常");
        }
        return false;
    }

    public static String getToken(Context context){
        return MiPushClient.getRegId(context);
    }

    public static boolean isSupport(Context context) {
        if(isSupport==null) {
            if(!(context instanceof Application)){
                context=context.getApplicationContext();
            }
            try {
                isSupport = MiPushClient.shouldUseMIUIPush(context);
            }catch (Throwable e){
                isSupport=false;
            }
        }
        return isSupport;
    }
}
