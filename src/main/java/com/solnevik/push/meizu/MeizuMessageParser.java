/*
 * Pulls the Meizu push payload out of an incoming Intent's "meizu_payload" extra and reports
 * "meizu" as its source, returning null when no Intent is given.
 */
package com.solnevik.push.meizu;

import android.content.Intent;

import com.solnevik.push.base.IMessageParser;
import com.solnevik.push.base.utils.KLog;

public class MeizuMessageParser implements IMessageParser{

    private static final String TAG = "MeizuMessageParser";


    @Override
    public String parseMsgFromIntent(Intent intent) throws Throwable {
        if(intent!=null){
            KLog.d(TAG,"处理参数",intent.getExtras() != null ? intent.getExtras().keySet() : null);
            return intent.getStringExtra("meizu_payload");
        }
        KLog.d(TAG,"没有参数可以处理");
        return null;
    }

    @Override
    public String getMsgSource() {
        return "meizu";
    }
}
