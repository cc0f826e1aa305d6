/*
 * Empty subclass that inherits all behavior from the imported WXCallbackActivity.
 */
package com.solnevik.LiveTrailer.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	

}
