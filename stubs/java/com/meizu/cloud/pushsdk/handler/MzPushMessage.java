// Stand-in for the Meizu (Flyme) push SDK's MzPushMessage, a clicked or arrived notification. The
// app only logs it, so it carries nothing here.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
