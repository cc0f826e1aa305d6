/*
 * Parser for the Huawei channel: the message is the intent's "extras" string extra. A null intent
 * or a missing extra yields null, which NotifyClickHandler skips.
 */
package com.solnevik.push.huawei.agent;

import android.content.Intent;

import com.solnevik.push.base.IMessageParser;

public class HuaweiMsgParserImpl implements IMessageParser {


    public HuaweiMsgParserImpl() {


    }

    @Override
    public String parseMsgFromIntent(Intent i) throws Throwable {
        if (i == null)
            return null;
        return i.getStringExtra("extras");

    }


    @Override
    public String getMsgSource() {
        return HuaweiConstants.PLATFORM;
    }
}
