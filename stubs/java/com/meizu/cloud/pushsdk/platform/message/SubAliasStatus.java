// Stand-in for the Meizu (Flyme) push SDK's SubAliasStatus, the result of a alias subscription request. The app
// ignores it, so it carries nothing here.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
