// Stand-in for the Meizu (Flyme) push SDK's RegisterStatus, the result of PushManager.register:
// a code, a message and, when registration succeeded, the push id.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class RegisterStatus implements Serializable {

    public String code;
    public String message;
    private final String pushId;

    public RegisterStatus(String code, String message, String pushId) {
        this.code = code;
        this.message = message;
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
