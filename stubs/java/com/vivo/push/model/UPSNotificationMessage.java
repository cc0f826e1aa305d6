// Stand-in for the Vivo push SDK's UPSNotificationMessage, a clicked notification: its message
// id, the skip content (the activity to open) and its extra parameters.
package com.vivo.push.model;

import java.util.Map;

public class UPSNotificationMessage {

    private final long msgId;
    private final String skipContent;
    private final Map<String, String> params;

    public UPSNotificationMessage(long msgId, String skipContent, Map<String, String> params) {
        this.msgId = msgId;
        this.skipContent = skipContent;
        this.params = params;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
