/*
 * Contract for pulling a push message string out of an intent and naming its channel.
 */
package com.solnevik.push.base;

import android.content.Intent;

public interface IMessageParser {

    String parseMsgFromIntent(Intent intent) throws Throwable;
    /** 消息渠道 */
    String getMsgSource();
}
