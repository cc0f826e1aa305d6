// Stand-in for the Umeng share SDK's UMShareAPI. The stand-in share starts the platform's app with
// a plain intent and waits for no result, so onActivityResult takes the result and does nothing.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
