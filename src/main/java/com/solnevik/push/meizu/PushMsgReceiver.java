/*
 * Receives Meizu push SDK callbacks, and only the registration callback changes state: it stores a
 * non-empty push ID as the device token with brand "meizu" through PushInfoEditor and commits it
 * at once. The push switch, unregister, tag and alias status callbacks are empty, and the
 * notification arrival and click callbacks only log their arguments, so no message content is
 * processed in this class.
 */
package com.solnevik.push.meizu;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.sdk.PushInfoEditor;

/**
 * <p/>
 * 魅族推送回调
 */

public class PushMsgReceiver extends MzPushMessageReceiver {
    private static final String TAG = "PushMsgReceiver";


    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // The push ID is logged here together with the status code and message, before the
        // emptiness check.
        KLog.d(TAG, "注册状态变化", registerStatus.code, registerStatus.message, registerStatus.getPushId());
        String token = registerStatus.getPushId();
        // A null or empty push ID, as a failed registration may give, leaves whatever token and
        // brand were stored before in place.
        if (!TextUtils.isEmpty(token)) {
            PushInfoEditor.get(context).setTokenAndBrand(token, "meizu").commit();
        }
    }


    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        // Only logs; the clicked message is not forwarded anywhere from here.
        KLog.d(TAG, "onNotificationClicked() called with: context = [" + context + "], mzPushMessage = [" + mzPushMessage + "]");
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        KLog.d(TAG, "onNotificationArrived() called with: context = [" + context + "], mzPushMessage = [" + mzPushMessage + "]");
    }

}
