// Stand-in for the Meizu (Flyme) push SDK's SubTagsStatus, the result of a tag subscription request. The app
// ignores it, so it carries nothing here.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
