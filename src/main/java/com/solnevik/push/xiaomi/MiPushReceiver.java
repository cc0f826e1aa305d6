/*
 * Receives Xiaomi push callbacks. Pass-through messages, notification clicks and arrivals are
 * handed to the superclass and then logged. A successful register command stores its first
 * argument as the Xiaomi token through PushInfoEditor.
 */
package com.solnevik.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.sdk.PushInfoEditor;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // Each override calls super first, so the base receiver's handling still runs before the
        // log line.
        super.onReceivePassThroughMessage(context, miPushMessage);
        KLog.d(MiPushRegister.TAG, "透传消息来了", miPushMessage.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        KLog.d(MiPushRegister.TAG, "消息被点击", miPushMessage.getTitle());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        KLog.d(MiPushRegister.TAG, "消息到达", miPushMessage.getTitle());

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument carries the registration id; a null or empty argument list
        // gives null, which the empty check below skips.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Results of any other command are ignored.
        if ("register".equals(command)) {
            // A result code of 0 means the register command succeeded; any other code is logged
            // together with its reason.
            if (miPushCommandMessage.getResultCode() == 0L) {
                if(!TextUtils.isEmpty(cmdArg1)) {
                    PushInfoEditor.get(context).setTokenAndBrand(cmdArg1, MiPushRegister.PLATFORM).commit();
                    KLog.d(MiPushRegister.TAG,"接收到新Token",cmdArg1);
                }
            } else {
                KLog.e(MiPushRegister.TAG, null, "注册方法", miPushCommandMessage.getResultCode(), miPushCommandMessage.getReason());
            }
        }
    }
}
