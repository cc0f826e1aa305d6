/*
 * Public entry point of the push SDK: it picks one vendor push channel at startup and exposes
 * device settings and server-side tags. Settings calls change the shared PushInfoEditor and commit
 * it, which uploads through DeviceReporter. Tag calls first obtain the server-issued token through
 * getToken, uploading the device once if no token is cached. They then run the blocking TagApi
 * request on ThreadPoolExecutorFactory and post the result to the main thread through
 * mThreadHandler. removeTags and mergeTags read the remote set, change it locally, and write the
 * whole set back through updateTags.
 */
package com.solnevik.push.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnevik.push.base.PushPrefs;
import com.solnevik.push.base.ThreadPoolExecutorFactory;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.base.vo.DeviceInfo;
import com.solnevik.push.huawei.agent.HuaweiRegister;
import com.solnevik.push.meizu.MeizuRegister;
import com.solnevik.push.oppo.OppoRegister;
import com.solnevik.push.umeng.UmengRegister;
import com.solnevik.push.vivo.VivoRegister;
import com.solnevik.push.xiaomi.MiPushRegister;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class PushAgent {

    private static final String TAG = "PushAgent";
    /**
     * Bound to the main looper, so every tag result, and any token that had to be fetched by an
     * upload, reaches its callback on the main thread.
     */
    private static Handler mThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * 注册推送服务 调用此方法会自动判定适合本机的服务操作.
     */
    public static void register(Application app,
                                String oppoAppKey,
                                String oppoAppSecret,
                                String meizuAppId,
                                String meizuAppKey,
                                String xiaomiAppId,
                                String xiaomiAppKey,
                                String umengAppKey,
                                String umengPushKey) {

        // Channels are tried in a fixed order and the first register call that returns true wins;
        // the HuaweiRegister and VivoRegister checks take no keys and run first.
        if (HuaweiRegister.register(app)) {
            KLog.d(TAG, "当前推送使用华为系统通道");
            return;
        }

        if (VivoRegister.register(app)) {
            KLog.d(TAG, "当前推送使用 Vivo 系统通道");
            return;
        }

        // Each keyed channel is tried only when both of its values are non-empty; a channel with a
        // missing key is skipped with a log line, not treated as a failure.
        if (!TextUtils.isEmpty(oppoAppKey) && !TextUtils.isEmpty(oppoAppSecret)) {
            if (OppoRegister.register(app, oppoAppKey, oppoAppSecret)) {
                KLog.d(TAG, "当前推送使用Oppo通道");
                return;
            }
        } else {
            KLog.d(TAG, "Oppo配置信息为空,忽略此平台");
        }

        if (!TextUtils.isEmpty(meizuAppId) && !TextUtils.isEmpty(meizuAppKey)) {
            if (MeizuRegister.register(app, meizuAppId, meizuAppKey)) {
                KLog.d(TAG, "当前推送使用Meizu通道");
                return;
            }
        } else {
            KLog.d(TAG, "Meizu配置信息为空，忽略此平台");
        }
        if (!TextUtils.isEmpty(xiaomiAppId) && !TextUtils.isEmpty(xiaomiAppKey)) {
            if (MiPushRegister.register(app, xiaomiAppId, xiaomiAppKey)) {
                KLog.d(TAG, "当前推送使用Xiaomi通道");
                return;
            }
        } else {
            KLog.d(TAG, "Xiaomi配置信息为空，忽略此平台");
        }
        if (!TextUtils.isEmpty(umengAppKey) && !TextUtils.isEmpty(umengPushKey)) {
            if(UmengRegister.register(app, umengAppKey, umengPushKey)){
                KLog.d(TAG, "当前推送使用友盟通道");
                return;
            }
        } else {
            KLog.d(TAG, "Umeng配置信息为空，忽略此平台");
        }
        // Reached when no channel registered; nothing else is done and no error is raised.
        KLog.d(TAG, "初始化完成");
    }

    /**
     * 仅对 华为 umeng有效
     */
    public static void onAppStart(Context context) {
        // Forwards only to the two register classes that have an app-start hook; the other
        // channels get no call here.
        UmengRegister.onAppStart(context);
        HuaweiRegister.onAppStart(context);
    }

    /**
     * 获取消息是否开启
     *
     * @return 消息是否已开启
     */
    public static boolean isPushEnabled(Context context) {
        // Reads the in-memory DeviceInfo of the singleton editor, which is loaded from preferences
        // once per process and already reflects setter calls that were never committed.
        PushInfoEditor editor = PushInfoEditor.get(context.getApplicationContext());
        return editor.isPushEnabled();
    }

    /**
     * 获取设备的信息状态
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        PushInfoEditor editor = PushInfoEditor.get(context.getApplicationContext());
        return editor.getDeviceInfo();
    }

    /**
     * 设置当前的DiD
     */
    public static void setDid(Context context, String did, PushInfoEditor.ResultCallback<Boolean> callback) {
        // The setter changes the shared DeviceInfo and the commit saves it and schedules an
        // upload; the callback receives the DeviceReporter result, or false if it threw, and is
        // invoked from the executor task rather than posted to the main thread.
        PushInfoEditor.get(context.getApplicationContext())
                .setDid(did)
                .commitWithCallback(callback);
    }

    /**
     * 设置当前的UID
     */
    public static void setUserId(Context context, String userId, PushInfoEditor.ResultCallback<Boolean> callback) {
        // Same save-and-upload flow as setDid, with the user id.
        PushInfoEditor.get(context.getApplicationContext())
                .setUserId(userId)
                .commitWithCallback(callback);
    }

    /**
     * 设置账号的推送开关
     */
    public static void setPushEnabled(Context context, boolean enable, PushInfoEditor.ResultCallback<Boolean> callback) {
        // Same flow as setDid; the switch is saved locally before the upload, so isPushEnabled
        // reflects it even when the upload fails.
        PushInfoEditor.get(context.getApplicationContext())
                .setEnable(enable)
                .commitWithCallback(callback);
    }

    /**
     * 删除已存在的Tag
     */
    public static void removeTags(final Context context, final Collection<String> tags, final PushInfoEditor.ResultCallback<TagApi.TagResult> callback) {
        getTags(context, new PushInfoEditor.ResultCallback<TagApi.TagResult>() {
            @Override
            public void onResult(TagApi.TagResult result) {
                // Read-modify-write: for a remote set {a, b, c} and tags {b}, the set {a, c} is
                // sent as the full new tag list.
                if (result.isSuccess()) {
                    HashSet<String> tagSet = result.tags;
                    if (tagSet == null) {
                        tagSet = new HashSet<>();
                    }
                    tagSet.removeAll(tags);
                    KLog.d(TAG, "RemoveTag 结果", tagSet);
                    updateTags(context, tagSet, callback);
                } else {
                    // Any read failure, including an empty token (-110), is reported as -100 and
                    // no write is attempted.
                    callback.onResult(new TagApi.TagResult(-100, null));
                }
            }
        });
    }

    /**
     * 更新Tag
     */
    public static void updateTags(final Context context, final Collection<String> tags, final PushInfoEditor.ResultCallback<TagApi.TagResult> callback) {
        getToken(context, new PushInfoEditor.ResultCallback<String>() {
            @Override
            public void onResult(final String token) {
                ThreadPoolExecutorFactory.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking network call, kept on the executor; only the callback is moved
                        // to the main thread.
                        final TagApi.TagResult tagResult = TagApi.updateTag(context, tags, token);
                        mThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(tagResult);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 更新获取整个Tag
     */
    public static void getTags(final Context context, final PushInfoEditor.ResultCallback<TagApi.TagResult> callback) {
        getToken(context, new PushInfoEditor.ResultCallback<String>() {
            @Override
            public void onResult(final String token) {
                ThreadPoolExecutorFactory.execute(new Runnable() {
                    @Override
                    public void run() {
                        final TagApi.TagResult tagResult = TagApi.getTags(context, token);
                        mThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                KLog.d(TAG, "获取远程Tags", tagResult);
                                callback.onResult(tagResult);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 合并Tag
     */
    public static void mergeTags(final Context context, final Collection<String> tags, final PushInfoEditor.ResultCallback<TagApi.TagResult> callback) {
        getTags(context, new PushInfoEditor.ResultCallback<TagApi.TagResult>() {
            @Override
            public void onResult(TagApi.TagResult result) {
                if (result.isSuccess()) {
                    HashSet<String> tagSet = result.tags;
                    if (tagSet == null) {
                        tagSet = new HashSet<>();
                    }
                    // Duplicates collapse in the HashSet: a remote {a} merged with {a, b} sends
                    // {a, b}.
                    tagSet.addAll(tags);
                    KLog.d(TAG, "MergeTag结果", tagSet);
                    updateTags(context, tagSet, callback);
                } else {
                    callback.onResult(new TagApi.TagResult(-100, null));
                }
            }
        });
    }

    /**
     * 获取用户自己的Token
     */
    public static void getToken(final Context appContext, final PushInfoEditor.ResultCallback<String> callback) {
        // Same preferences key that DeviceReporter fills with the token returned by the server.
        String token = PushPrefs.getString(appContext, "push_self_token", "");
        //直接Callback Token
        if (!TextUtils.isEmpty(token)) {
            // With a cached token the callback runs at once on the caller's thread, not through
            // mThreadHandler.
            callback.onResult(token);
            return;
        }
        //提交一次.
        ThreadPoolExecutorFactory.schedule(new Runnable() {
            @Override
            public void run() {
                // Commits the current DeviceInfo to obtain a token; whatever the upload result,
                // the key is read again afterwards, so a failed upload delivers an empty string,
                // which TagApi answers with state -110.
                PushInfoEditor.get(
                        appContext).commitWithCallback(
                        new PushInfoEditor.ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean aBoolean) {
                                mThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(PushPrefs.getString(appContext, "push_self_token", ""));
                                    }
                                });
                            }
                        });
            }
        }, 0L, TimeUnit.MILLISECONDS);
    }
}
