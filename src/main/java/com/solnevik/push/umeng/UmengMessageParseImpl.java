/*
 * Turns an Umeng push intent into its message text by reading the "umeng_payload" string extra,
 * and reports umeng as the source; UmengRegister adds an instance to BasePushActivity's parser
 * list.
 */
package com.solnevik.push.umeng;

import android.content.Intent;

import com.solnevik.push.base.IMessageParser;
import com.solnevik.push.base.utils.KLog;

public class UmengMessageParseImpl implements IMessageParser {
    @Override
    public String parseMsgFromIntent(Intent msgIntent) throws Throwable {
        if(msgIntent == null){
            KLog.d(UmengRegister.TAG,"parseMsgFromIntent null");
            return null;
        }
        // Stays null when the extra is absent or reading it throws, so callers get null in both
        // cases.
        String msgContent=null;
        try {
            msgContent = msgIntent.getStringExtra("umeng_payload");
            KLog.d(UmengRegister.TAG,"parseMsgFromIntent",msgContent);
        }catch (Exception e){
            KLog.e(UmengRegister.TAG,e,"parseMsgFromIntent has Excpetion");
        }
        return msgContent;
    }

    @Override
    public String getMsgSource() {
        return UmengRegister.PLATFORM;
    }

}
