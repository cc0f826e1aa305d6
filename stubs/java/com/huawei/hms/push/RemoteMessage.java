// Stand-in for Huawei HMS Push's RemoteMessage, the message handed to
// HmsMessageService.onMessageReceived. The app only logs it, so it carries nothing here.
package com.huawei.hms.push;

public class RemoteMessage {
}
