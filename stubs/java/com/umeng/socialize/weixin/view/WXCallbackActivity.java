// Stand-in for the Umeng share SDK's WXCallbackActivity, the activity WeChat returns a share
// result to. No WeChat SDK is present here, so there is no result to handle: it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
