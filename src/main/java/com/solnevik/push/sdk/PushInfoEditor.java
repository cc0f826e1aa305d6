/*
 * Process-wide holder of the device's push settings: one DeviceInfo, loaded from the preference
 * key push_device_info on first use and changed in memory by chainable setters. Nothing reaches
 * disk or the server until commit, which writes the JSON to preferences and schedules a
 * DeviceReporter with that same string. commitWithCallback waits for that upload in a separate
 * task and reports its result.
 */
package com.solnevik.push.sdk;

import android.content.Context;

import com.solnevik.push.base.PushPrefs;
import com.solnevik.push.base.ThreadPoolExecutorFactory;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.base.vo.DeviceInfo;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定义一个类  所有信息从这里进行设置.
 */
public class PushInfoEditor {

    private static PushInfoEditor sInstance;
    private Context mContext;
    private DeviceInfo info;

    /**
     * Preferences are read only here, once; later get calls reuse this DeviceInfo and never reload
     * it.
     */
    private PushInfoEditor(Context context) {
        String infoString = PushPrefs.getString(context, "push_device_info", null);
        if (infoString == null) {
            info = new DeviceInfo();
        } else {
            info = DeviceInfo.fromJson(infoString);
        }
    }

    public static PushInfoEditor get(Context context) {
        synchronized (PushInfoEditor.class) {
            if (sInstance == null) {
                sInstance = new PushInfoEditor(context);
            }

        }
        // Every get call replaces the stored context with the caller's, and commit uses whichever
        // context was set last.
        sInstance.mContext = context;
        return sInstance;
    }


    /**
     * 设置 Token 和 品牌
     */
    public PushInfoEditor setTokenAndBrand(String token, String brand) {
        info.setToken(token);
        info.setBrand(brand);
        return this;
    }

    /**
     * 获取推送开关状态 为true 代表开关已开启
     */
    public boolean isPushEnabled() {
        return info.isEnabled();
    }


    /**
     * 设置开关状态
     */
    public PushInfoEditor setEnable(boolean enable) {
        info.setEnabled(enable);
        return this;
    }

    /**
     * 设置用户的 id
     */
    public PushInfoEditor setUserId(String userId) {
        info.setUserid(userId);
        return this;
    }

    /**
     * 设置用户的 DID
     */
    public PushInfoEditor setDid(String did) {
        info.setDid(did);
        return this;
    }

    /**
     * 提交信息
     */
    public ScheduledFuture<Boolean> commit() {
        String infoString = info.toJSONString();
        // Saved before the upload is scheduled, so the local copy survives a failed upload; the
        // reporter gets this string, so setter calls made afterwards do not alter this upload.
        PushPrefs.putString(mContext, "push_device_info", infoString);
        KLog.d("DeviceReporter", "开始计划提交信息到服务器");
        return  ThreadPoolExecutorFactory.schedule(new DeviceReporter(mContext,infoString), 0L, TimeUnit.MILLISECONDS);
    }

    /**
     * 提交回调
     */
    public void commitWithCallback(final ResultCallback<Boolean> callback) {
        // Without a callback the upload is fire-and-forget and its result is dropped.
        if (callback == null) {
            commit();
            return;
        }
        ThreadPoolExecutorFactory.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this task until DeviceReporter finishes; an exception thrown by the
                    // reporter, or an interruption, is reported as false.
                    callback.onResult(commit().get());
                } catch (Throwable e) {
                    callback.onResult(false);
                }
            }
        });
    }

    /*
      获取当前的设备信息
     */
    public DeviceInfo getDeviceInfo() {
        return info;
    }


    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
