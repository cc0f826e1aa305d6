/*
 * Sets up the Huawei push channel. register checks for EMUI, the HMS library and an enabled HMS
 * package, then overlays the bundled agconnect-services.json config. It then registers the Huawei
 * parser with BasePushActivity. After a 500 ms delay on the shared scheduler it fetches a token,
 * reports it and subscribes to push_all. getToken reads back only tokens that HuaweiPushService
 * has stored.
 */
package com.solnevik.push.huawei.agent;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.utils.HMSPackageManager;
import com.huawei.hms.utils.PackageManagerHelper;
import com.huawei.hms.utils.Util;
import com.solnevik.push.base.BasePushActivity;
import com.solnevik.push.base.PushPrefs;
import com.solnevik.push.base.ThreadPoolExecutorFactory;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.sdk.PushInfoEditor;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class HuaweiRegister {
    private static final String TAG = HuaweiConstants.LOG_TAG;

    private HuaweiRegister() {

    }

    /**
     * 延时500ms注册服务
     */

    public static boolean register(Application context) {

        // Returns false before any setup on devices that fail isSupport.
        if (!isSupport(context))
            return false;
        //启用华为设备覆盖配置
        AGConnectServicesConfig.fromContext(context).overlayWith(new LazyInputStream(context) {

            @Override
            public InputStream get(Context context) {
                try {
                    // If the asset cannot be opened, get returns null rather than throwing.
                    return context.getAssets().open("agconnect-services.json");
                } catch (IOException e) {
                    return null;
                }
            }

        });

        //注册消息解析解析器
        BasePushActivity.addMsgParser(new HuaweiMsgParserImpl());
        //延时500MS申请账户
        ThreadPoolExecutorFactory.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the scheduler thread, not the caller's. Any Throwable from the token
                    // request is logged and ends this attempt.
                    String token = HmsInstanceId.getInstance(context).getToken(Util.getAppId(context), "HCM");
                    KLog.d(TAG, "onAppStart Token:" + token);
                    if (!TextUtils.isEmpty(token)) {
                        // Unlike onNewToken, this path does not write hw_token, so getToken
                        // reflects only tokens delivered through the service.
                        PushInfoEditor.get(context).setTokenAndBrand(token, HuaweiConstants.PLATFORM).commit();
                        setBroadcastFlag(context);
                    }
                } catch (Throwable e) {
                    KLog.e(TAG, e, "申请Token失败");
                }
            }
        }, 500, TimeUnit.MILLISECONDS);

        // True means setup was started, not that a token was obtained.
        return true;
    }


    /**
     * Returns an empty string until HuaweiPushService.onNewToken has stored a token.
     */
    public static String getToken(Context context) {
        return PushPrefs.getString(context, "hw_token", "");
    }

    public static void onAppStart(Context context) {


    }


    public static boolean isSupport(Context context) {
        // Switches to the application context unless an Application was passed.
        if (context instanceof Application) {
        } else {
            context = context.getApplicationContext();
        }
        PackageManagerHelper.PackageStates status = HMSPackageManager.getInstance(context).getHMSPackageStates();
        // All three checks must pass; a disabled or missing HMS package gives false even on EMUI.
        if (Util.isEMUI() && Util.isAvailableLibExist(context) &&
                status == PackageManagerHelper.PackageStates.ENABLED) {
            return true;
        }
        return false;
    }

    /**
     * The subscription result arrives asynchronously. Failures thrown at call time and failures
     * reported on the task are both only logged. Package-private so HuaweiPushService can call it.
     */
    static void setBroadcastFlag(Context context) {
        try {
          HmsMessaging.getInstance(context).subscribe("push_all")
                  .addOnCompleteListener(new OnCompleteListener<Void>() {
                      @Override
                      public void onComplete(Task<Void> task) {
                          if (task.getException() != null) {
                              KLog.e(TAG, task.getException(), "打全量标签失败");
                          } else {
                              KLog.d(TAG, "打全量标签完成", task.getException());
                          }
                      }
                  });
        } catch (Exception e) {
            KLog.e(TAG, e, "打全量标签失败");
        }
    }
}
