/*
 * Pulls the text of a Xiaomi push from an intent, where it sits as a serialized MiPushMessage
 * under "key_message", and names xiaomi as the source.
 */
package com.solnevik.push.xiaomi;

import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.solnevik.push.base.IMessageParser;
import com.solnevik.push.base.utils.KLog;

public class MiPushMessageParseImpl implements IMessageParser {

    @Override
    public String parseMsgFromIntent(Intent msgIntent) throws Throwable {
        if(msgIntent == null){
            KLog.d(MiPushRegister.TAG,"parseMsgFromIntent null");
            return null;
        }
        // A missing extra makes getContent throw a NullPointerException and a wrong type gives a
        // ClassCastException; both are caught as Throwable and logged, giving null.
        try {
            MiPushMessage miPushMessage= (MiPushMessage)msgIntent.getSerializableExtra("key_message");
            String miPushContent = miPushMessage.getContent();
            KLog.d(MiPushRegister.TAG,"parseMsgFromIntent",miPushContent);
            return miPushContent;
        }catch (Throwable e){
            KLog.e(MiPushRegister.TAG, e,"parseMsgFrom Intent Exception");
        }
        return null;
    }

    @Override
    public String getMsgSource() {
        return MiPushRegister.PLATFORM;
    }

}
