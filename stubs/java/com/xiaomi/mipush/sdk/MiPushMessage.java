// Stand-in for the Xiaomi MiPush SDK's MiPushMessage, a pushed message (carried as a Serializable
// intent extra): its title and content.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String title;
    private final String content;

    public MiPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
