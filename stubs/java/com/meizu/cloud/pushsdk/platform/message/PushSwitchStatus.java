// Stand-in for the Meizu (Flyme) push SDK's PushSwitchStatus, the result of a push switch request. The app
// ignores it, so it carries nothing here.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}
