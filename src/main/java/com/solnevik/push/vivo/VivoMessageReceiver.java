/*
 * Handles vivo push callbacks. A clicked notification opens the activity named by the message's
 * skip content, passing the "MsgID" and "vivo_payload" params as extras for VivoMessageParseImpl
 * to read. A new registration id is saved as the vivo token.
 */
package com.solnevik.push.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.sdk.PushInfoEditor;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        // The numeric id only goes to the log; the extra uses the "MsgID" param string instead.
        long msgId = msg.getMsgId();
        String content = msg.getSkipContent();
        String payload = msg.getParams().get("vivo_payload");
        String msgId2 = msg.getParams().get("MsgID");
        KLog.d(VivoRegister.TAG,"msgId",msgId,"msgContent",content,"payLoad",payload);
        try {
            Intent intent = new Intent();
            // Skip content is taken as a class name in this app's package; if no such activity
            // exists, startActivity throws and the click is only logged.
            intent.setClassName(context, content);
            // A receiver's context is not an activity, so starting one needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("MsgID", msgId2);
            intent.putExtra("vivo_payload", payload);
            context.startActivity(intent);
        }catch (Exception e){
            KLog.e(VivoRegister.TAG,e,"onNotificationMessageClicked has exception");
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // Empty ids or a null context are ignored, leaving any saved token unchanged.
        if (!TextUtils.isEmpty(regId)&& context!=null) {
            PushInfoEditor.get(context).setTokenAndBrand(regId, VivoRegister.PLATFORM).commit();
            KLog.d("PushMessageReceiver","Vivo接收到新Token",regId);
        }
    }
}
