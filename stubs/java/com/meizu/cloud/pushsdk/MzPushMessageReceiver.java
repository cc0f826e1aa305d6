// Stand-in for the Meizu (Flyme) push SDK's MzPushMessageReceiver: the broadcast receiver the SDK
// reports registration results and notifications to. Keeps the callbacks the app's subclass
// overrides. onReceive passes a RegisterStatus (sent by the stand-in PushManager, or by a test) to
// onRegisterStatus.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    static final String EXTRA_REGISTER_STATUS = "register_status";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object status = intent.getSerializableExtra(EXTRA_REGISTER_STATUS);
        if (status instanceof RegisterStatus) {
            onRegisterStatus(context, (RegisterStatus) status);
        }
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }
}
