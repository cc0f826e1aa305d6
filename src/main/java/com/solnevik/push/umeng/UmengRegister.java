/*
 * Starts Umeng push for the app. register checks support, marks the channel active, adds the Umeng
 * parser, initialises the Umeng SDK and asks PushAgent to register. It saves the returned device
 * token with the platform name through PushInfoEditor. onAppStart only reaches PushAgent after
 * register has set isActive, and getToken reads the registration id straight from PushAgent.
 */
package com.solnevik.push.umeng;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.solnevik.push.base.BasePushActivity;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.sdk.PushInfoEditor;

public class UmengRegister {

    static final String TAG="Umeng";

    /**
     * Lowercased tag, "umeng". It is stored beside the token as the brand and returned by the
     * parser as the message source.
     */
    static final String PLATFORM =TAG.toLowerCase();

    /**
     * 是否激活
     */
    static boolean  isActive;

    public static boolean  register(final Application application,String appKey,String appSecret){
        if(!isSupport(application)){
            KLog.d(TAG,"当前设备不支持Umeng推送");
            return false;
        }
        // Set before the SDK calls, so onAppStart works even if registration later fails.
        isActive=true;
        KLog.d(TAG,"Umeng推送初始化...");
        BasePushActivity.addMsgParser(new UmengMessageParseImpl());
        UMConfigure.init(application,appKey ,TAG,
                UMConfigure.DEVICE_TYPE_PHONE, appSecret);
        PushAgent mPushAgent = PushAgent.getInstance(application);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                KLog.d(TAG,"register Success token:",s);
                // Empty tokens are not saved, so a previously stored token stays in place.
                if(!TextUtils.isEmpty(s)) {
                    PushInfoEditor.get(application).setTokenAndBrand(s, PLATFORM).commit();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                KLog.d(TAG, "onFailure() called with: s = [" + s + "], s1 = [" + s1 + "]");
            }
        });
        // True means registration was started, not that it succeeded; the result arrives later in
        // the callback.
        return true;
    }

    public static String getToken(Context context){
        return PushAgent.getInstance(context).getRegistrationId();
    }

    public static void onAppStart(Context context){
        if(isActive) PushAgent.getInstance(context).onAppStart();
    }

    @SuppressWarnings("unused")
    public static boolean isSupport(Context context) {
        return  true ;
    }
}
