/*
 * Gates Meizu push on Android KitKat or later and a Meizu-brand device as judged by MzSystemUtils.
 * On such devices it registers the Meizu message parser with BasePushActivity and asks the Meizu
 * PushManager to register. The resulting push ID comes back through the SDK's callbacks, which
 * PushMsgReceiver handles, and getPushToken reads the ID the SDK holds.
 */
package com.solnevik.push.meizu;

import android.content.Context;
import android.os.Build;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.solnevik.push.base.BasePushActivity;

/************************
 * 魅族推送注册
 ***********************/
public class MeizuRegister {

    final static String TAG = "Meizu";
    final static String PLATFORM = "meizu";

    /**
     * 判断当前设备是否支持魅族推送
     *
     * @param context
     * @return
     */
    public static boolean isSupport(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && MzSystemUtils.isBrandMeizu(context);
    }

    /**
     * 注册魅族推送
     *
     * @param context
     * @param appId
     * @param appKey
     * @return
     */
    public static boolean register(Context context, String appId, String appKey) {
        // On an unsupported device this returns false before the parser is added or the SDK is
        // called.
        if (!isSupport(context)) {
            return false;
        }
        BasePushActivity.addMsgParser(new MeizuMessageParser());
        PushManager.register(context, appId, appKey);
        return true;
    }


    public static String getPushToken(Context context) {
        return PushManager.getPushId(context);
    }

}
