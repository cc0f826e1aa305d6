/*
 * Reads the OPPO push payload from an Intent's "oppo_payload" extra and reports "oppo" as its
 * source; a null Intent or an exception while reading gives null.
 */
package com.solnevik.push.oppo;

import android.content.Intent;

import com.solnevik.push.base.IMessageParser;
import com.solnevik.push.base.utils.KLog;

public class OppoMessageParseImpl implements IMessageParser {

    @Override
    public String parseMsgFromIntent(Intent intent) throws Throwable {
        if(intent==null){
            KLog.d("Oppo","parseMsgFromIntent null");
            return null;
        }
        String text = null;
        // Any Exception from reading the extra is logged and swallowed, so this returns null
        // rather than throwing despite the throws clause.
        try {
            text = intent.getStringExtra("oppo_payload");
            KLog.d("Oppo","parseMsgFromIntent",text);
        } catch (Exception e) {
            KLog.e("Oppo",e,"parseMsgFromIntent has Excpetion");
        }
        return text;
    }

    @Override
    public String getMsgSource() {
        return "oppo";
    }

}
