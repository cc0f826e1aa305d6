/*
 * Decides whether the device can use HeyTap (OPPO) push and, if it can, adds the OPPO message
 * parser, initialises HeytapPushManager and starts registration with a callback that saves a
 * non-empty register ID under brand "oppo". Support needs KitKat or later plus three checks made
 * through g on a push service package name. That name is found once by asking PackageManager for a
 * system app, or one sharing the uid of "android", that handles the SDK message action. When none
 * is found it falls back to g.a(DEFAULT_PACKAGE_CODES), and the result is cached in a static field
 * for later calls.
 */
package com.solnevik.push.oppo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.f.g;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.solnevik.push.base.BasePushActivity;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.sdk.Constants;
import com.solnevik.push.sdk.PushInfoEditor;

import java.util.List;

public class OppoRegister {
    final static String TAG = "Oppo";
    final static String PLATFORM = "oppo";
    /**
     * Cached by getSupportPackage() on first use and kept for the rest of the process.
     */
    private static String supportPackage;
    /**
     * 默认推送服务包名的字符编码
     */
    private static final int[] DEFAULT_PACKAGE_CODES = {99, 111, 109, 46, 99, 111, 108, 111, 114, 111, 115, 46, 109, 99, 115};
    final static int PUSH_STATUS_START = 0;
    /**
     * 推送暂停
     */
    final static int PUSH_STATUS_PAUSE = 1;
    /**
     * 推送停止
     */
    final static int PUSH_STATUS_STOP = 2;


    final static int STATUS_OPEN = 0;
    final static int STATUS_CLOSE = 1;

    /**
     * Returns true as soon as registration is requested, before onRegister runs, so true does not
     * mean a register ID was obtained; false means isSupport failed and the SDK was not touched.
     */
    public static boolean register(Application application, String appId, String appKey) {
        if (!isSupport(application)) {
            KLog.d(TAG, "当前设备不支持Oppo推送");
            return false;
        }
        KLog.d(TAG, "Oppo推送初始化...");
        BasePushActivity.addMsgParser(new OppoMessageParseImpl());
        HeytapPushManager.init( application,Constants.DEBUG);
        HeytapPushManager.register(application, appId, appKey, new ICallBackResultService() {
            @Override
            public void onRegister(int responseCode, String registerID) {
                KLog.d(TAG, "onRegister() called with: responseCode = [" + responseCode + "], regId = [" + registerID + "]");
                // A non-empty ID from this callback is stored under brand "oppo"; a failure's
                // empty ID leaves the stored token and brand in place.
                if (!TextUtils.isEmpty(registerID)) {
                    PushInfoEditor.get(application).setTokenAndBrand(registerID, "oppo").commit();
                }
            }

            // This and the remaining callbacks only log their response codes and values.
            @Override
            public void onUnRegister(int responseCode) {
                KLog.d(TAG, "onUnRegister() called with: responseCode = [" + responseCode + "]");
            }

            @Override
            public void onSetPushTime(int responseCode, String pushTime) {
                KLog.d(TAG, "onSetPushTime() called with: responseCode = [" + responseCode + "], pushTime = [" + pushTime + "]");
            }

            @Override
            public void onGetPushStatus(int responseCode, int status) {
                KLog.d(TAG, "onGetPushStatus() called with: responseCode = [" + responseCode + "], status = [" + status + "]");
            }

            @Override
            public void onGetNotificationStatus(int responseCode, int status) {
                KLog.d(TAG, "onGetNotificationStatus() called with: responseCode = [" + responseCode + "], status = [" + status + "]");
            }
        });
        return true;
    }

    /**
     * 获取注册码
     *
     * @param context
     * @return
     */
    public static String getToken(Context context) {
        // On an unsupported device this returns null without calling the SDK; the support check
        // may also trigger the one-time package lookup.
        if (isSupport(context)) {
            return HeytapPushManager.getRegisterID();
        }
        return null;
    }

    /**
     * 推送是否支持
     *
     * @param context
     * @return
     */
    public static boolean isSupport(Context context) {
        // The SDK level is tested first, so supportPush, and the PackageManager lookup it may
        // trigger, run only on KitKat or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && supportPush(context);
    }

    public static boolean supportPush(Context context) {
        // All three checks use the package name from getSupportPackage(), so its first result
        // applies to every later call.
        String pkgName = getSupportPackage(context);
        // All three checks must pass and && stops at the first false; the middle one needs g.b to
        // give at least 1019, so 1018 fails and 1019 passes.
        return g.a(context, pkgName) && g.b(context, pkgName) >= 1019 && g.a(context, pkgName, "supportOpenPush");
    }

    /**
     * 获取推送服务包名（缓存），查询不到时使用默认包名
     */
    public static String getSupportPackage(Context context) {
        // The lookup runs only while the cache is null: a found package is kept, otherwise the
        // name from g.a(DEFAULT_PACKAGE_CODES) is kept, and later calls return the cached value
        // without querying again.
        if (supportPackage == null) {
            String pkg = querySupportPackage(context);
            if (pkg == null) {
                supportPackage = g.a(DEFAULT_PACKAGE_CODES);
            } else {
                supportPackage = pkg;
            }
        }
        return supportPackage;
    }

    /**
     * 查找处理推送消息的系统应用或与系统同 uid 的应用包名
     */
    private static String querySupportPackage(Context context) {
        // Every service resolving this action is a candidate; MATCH_UNINSTALLED_PACKAGES also
        // lists packages that were uninstalled but kept their data.
        Intent intent = new Intent("com.mcs.action.RECEIVE_SDK_MESSAGE");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        // getPackageUid(String, int) exists only from API 24 (N), so on older versions no
        // candidate is checked, null is returned and the caller uses the default name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                String pkg = resolveInfo.serviceInfo.packageName;

                // A candidate whose package info cannot be found throws NameNotFoundException,
                // which is ignored so the loop moves on to the next candidate.
                try {
                    // A candidate qualifies when its FLAG_SYSTEM bit is set or its uid equals the
                    // uid of the "android" package; the first match in query order is returned.
                    boolean isSystem = (context.getPackageManager().getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
                    boolean isPrivilege = context.getPackageManager().getPackageUid(pkg, 0) == context.getPackageManager().getPackageUid("android", 0);
                    if (isSystem || isPrivilege) {
                        return pkg;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }

        return null;
    }

}
