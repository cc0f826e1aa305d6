/*
 * Reads the text of a vivo push from the "vivo_payload" string extra of an intent, the key
 * VivoMessageReceiver puts on the activity it starts, and names vivo as the source.
 */
package com.solnevik.push.vivo;

import android.content.Intent;

import com.solnevik.push.base.IMessageParser;
import com.solnevik.push.base.utils.KLog;

public class VivoMessageParseImpl implements IMessageParser {
    @Override
    public String parseMsgFromIntent(Intent intent) throws Throwable {
        if(intent == null){
            KLog.d(VivoRegister.TAG,"parseMsgFromIntent null");
            return null;
        }
        // Null comes back both for a missing extra and for a failed read.
        String msgContent=null;
        try {
            msgContent=intent.getStringExtra("vivo_payload");
            KLog.d(VivoRegister.TAG,"parseMsgFromIntent",msgContent);
        }catch (Exception e){
            KLog.e(VivoRegister.TAG,e,"parseMsgFromIntent has Excpetion");
        }
        return msgContent;
    }

    @Override
    public String getMsgSource() {
        return VivoRegister.PLATFORM;
    }
}
