// Stand-in for the Meizu (Flyme) push SDK's UnRegisterStatus, the result of a unregister request. The app
// ignores it, so it carries nothing here.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
