/*
 * Starts vivo push. register checks support, adds the vivo parser, initialises PushClient and
 * turns push on. Once the listener reports state 0, it reads the registration id and saves it with
 * the vivo platform name. isSupport requires Android 6.0 or later as well as PushClient's own
 * support check.
 */
package com.solnevik.push.vivo;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.solnevik.push.base.BasePushActivity;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.sdk.PushInfoEditor;

public class VivoRegister {
    static final String TAG="Vivo";


    static final String PLATFORM =TAG.toLowerCase();

    public static boolean  register(final Application application){
        if(!isSupport(application)){
            KLog.d(TAG,"当前设备不支持Vivo推送");
            return false;
        }
        KLog.d(TAG,"Vivo推送初始化...");
        BasePushActivity.addMsgParser(new VivoMessageParseImpl());
        PushClient.getInstance(application).initialize();
        PushClient.getInstance(application).turnOnPush(new IPushActionListener(){
            @Override
            public void onStateChanged(int state) {
                // State 0 is treated as success; any other state is only logged.
                if(state==0){
                    String result = getToken(application);
                    PushInfoEditor.get(application).setTokenAndBrand(result,PLATFORM).commit();
                    KLog.d(TAG,"Vivo推送初始化成功",result);
                }else{
                    KLog.d(TAG,"Vivo推送初始化失败",state);
                }
            }
        });
        // Returns as soon as turnOnPush is called; the outcome comes later through the listener.
        return true;
    }

    public static String getToken(Context context){
        return PushClient.getInstance(context).getRegId();
    }

    public static boolean isSupport(Context context) {
        // PushClient gets the application context even when an activity or other context is passed
        // in.
        if(!(context instanceof Application)){
            context=context.getApplicationContext();
        }
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PushClient.getInstance(context).isSupport();
    }
}
