/*
 * Receives HMS messaging callbacks. Most of them only log. onNewToken is the one that acts: it
 * stores a non-empty token, reports it with the huawei brand and subscribes to the broadcast
 * topic.
 */
package com.solnevik.push.huawei.agent;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.solnevik.push.base.PushPrefs;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.sdk.PushInfoEditor;

public class HuaweiPushService extends HmsMessageService {
    private static final String TAG = HuaweiConstants.LOG_TAG;
    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        KLog.e(TAG, e, "获取Token异常");

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Incoming data messages are only logged here.
        KLog.d(TAG, remoteMessage);
    }

    @Override
    public void onMessageDelivered(String s, Exception e) {
        super.onMessageDelivered(s, e);
        KLog.d(TAG,"onMessageDelivered() called with: s = [" + s + "], e = [" + e + "]");
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        KLog.d(TAG,"onMessageSent() called with: s = [" + s + "]");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        KLog.d(TAG,"onDeletedMessages() called");
    }

    /**
     * A null or empty token is logged and otherwise ignored.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try{
            KLog.d(TAG,"onNewToken", s);
            if (!TextUtils.isEmpty(s)) {
                KLog.d(TAG,"开始上报Token", s, HuaweiConstants.PLATFORM);
                // Saved before the report, so HuaweiRegister.getToken returns this token even if
                // the report or the subscription throws. Any Exception is logged and not rethrown.
                PushPrefs.putString(getApplicationContext(), "hw_token", s);
                PushInfoEditor.get(getApplicationContext()).setTokenAndBrand(s, HuaweiConstants.PLATFORM).commit();
                HuaweiRegister.setBroadcastFlag(getApplication());
            }
        }catch (Exception e){
            KLog.e(TAG,e,"上传华为Token失败");
        }

    }
}
