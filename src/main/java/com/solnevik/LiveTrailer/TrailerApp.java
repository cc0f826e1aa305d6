package com.solnevik.LiveTrailer;

import android.app.Application;

import com.solnevik.LiveTrailer.utils.OnlineConfigAgent;
import com.solnevik.push.sdk.Constants;
import com.solnevik.push.sdk.PushAgent;

/**
 * The application: keeps the instance that OnlineConfigAgent and MainActivity read, points the
 * push library at its address from the settings, and starts push registration and the config
 * preload.
 */
public class TrailerApp extends Application {

    public static TrailerApp instance;

    /**
     * Vendor push keys (Oppo, Meizu, Xiaomi, Umeng). Placeholders, so PushAgent.register (which
     * skips a channel whose keys are empty) tries every channel in its order. Replace them with
     * the keys the vendors issue to this app.
     */
    private static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    private static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";
    private static final String MEIZU_APP_ID = "YOUR_MEIZU_APP_ID";
    private static final String MEIZU_APP_KEY = "YOUR_MEIZU_APP_KEY";
    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_PUSH_KEY = "YOUR_UMENG_PUSH_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: OnlineConfigAgent's constructor reads it.
        instance = this;
        //推送接口地址
        Constants.BASE_API = getString(R.string.push_api_url);
        PushAgent.register(this,
                OPPO_APP_KEY, OPPO_APP_SECRET,
                MEIZU_APP_ID, MEIZU_APP_KEY,
                XIAOMI_APP_ID, XIAOMI_APP_KEY,
                UMENG_APP_KEY, UMENG_PUSH_KEY);
        //预加载配置
        OnlineConfigAgent.getInstance().loadPreloadConfig(this, null);
    }
}
