/*
 * Uploads the device's push registration to the server's report endpoint as a Callable scheduled
 * by PushInfoEditor.commit, and returns whether the server holds current data. It adds the package
 * name and device identifiers to the saved device JSON. It skips the network when a hash of that
 * content matches the last accepted upload, and otherwise posts it with the stored server token
 * and a timestamp. On success it stores the returned token and the hash, then broadcasts the token
 * to the app.
 */
package com.solnevik.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solnevik.push.base.PushPrefs;
import com.solnevik.push.base.utils.DeviceUtils;
import com.solnevik.push.base.utils.KLog;
import com.solnevik.push.base.utils.MD5;
import com.solnevik.push.base.utils.Objects;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DeviceReporter implements Callable<Boolean> {

    private static final String TAG = "DeviceReporter";
    /**
     * Preferences key for the token issued by the server; PushAgent.getToken reads the same
     * literal key.
     */
    private static final String TOKEN_TAG = "push_self_token";
    /**
     * Preferences key for the MD5 of the last payload the server accepted.
     */
    private static final String UPLOAD_TAG = "last_upload_token";
    private String mDeviceInfo;
    private Context mContext;

    public DeviceReporter(Context context, String deviceInfo) {
        this.mDeviceInfo = deviceInfo;
         this.mContext=context;
    }

    @Override
    public Boolean call() throws Exception {

        KLog.d(TAG, "开始同步设备信息");

        JSONObject object = new JSONObject(mDeviceInfo);
        //设置包名
        object.put("bd", mContext.getPackageName());

        String imei= DeviceUtils.getIMEI(mContext);
        if(!TextUtils.isEmpty(imei)){
            object.put("imei", imei);
        }

        String androidId= DeviceUtils.getAndroidId(mContext);
        if(!TextUtils.isEmpty(androidId)){
            object.put("idfa", androidId);
        }

        //检测一下 是否存在
        String hash= MD5.md5Hex(object.toString());
        // The hash is taken before id and createtime are added, so a new timestamp or a newly
        // issued token alone never forces a fresh upload.
        if(Objects.equals(hash,PushPrefs.getString(mContext,UPLOAD_TAG ,""))){
            KLog.d(TAG, "设备信息没有变化,无需提交");
            return true;
        }

        //设置自己的id
        object.put("id", PushPrefs.getString(mContext, TOKEN_TAG, ""));

        object.put("createtime",DeviceUtils.getUTCTime());

        String content = object.toString();
        KLog.d(TAG, "开始上传设备信息", content);

         OkHttpClient client = new OkHttpClient.Builder().build();
         Request request = new Request.Builder()
                .url(Constants.getBaseApi() + "/api/report")
                .post(RequestBody.create(content, MediaType.parse("application/json")))
                .build();

        try {
            Response response=client.newCall(request).execute();
            if(response.isSuccessful()){
                // A non-200 Status, including a missing one read as -1, counts as failure; a
                // missing MID makes getString throw, which is caught below and also ends in false.
                JSONObject result=new JSONObject(response.body().string());
                int status= result.optInt("Status",-1);
                if(status!=200){
                    KLog.e(TAG,null,"信息上传错误",result.toString());
                    return false;
                }
                String token=result.getString("MID");
                if(!TextUtils.isEmpty(token)){
                    KLog.d(TAG,"信息上传成功 自家Token",token);
                    // The hash is saved only here, after the server returns a token, so a failed
                    // or rejected upload is retried on the next commit even if nothing changed.
                    PushPrefs.putString(mContext,TOKEN_TAG,token);
                    //保存一下Hash
                    PushPrefs.putString(mContext,UPLOAD_TAG,hash);

                    // The action is the package name plus ".PUSH_REG", and the token travels in
                    // the solnevik_token extra.
                    Intent intent=new Intent(mContext.getPackageName()+".PUSH_REG");
                    intent.putExtra("solnevik_token",token);
                    mContext.sendBroadcast(intent);
                    return true;
                }
            }

        }catch (Throwable e){
            KLog.e(TAG,e,"信息上报异常");
        }
        // Reached on HTTP errors, exceptions and an empty MID.
        return false;
    }
}
