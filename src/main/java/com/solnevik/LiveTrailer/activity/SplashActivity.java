/*
 * Startup screen that chains several async steps before opening MainActivity. It makes sure a
 * device uuid is stored, registers that uuid with the push SDK and fetches a push token. It then
 * uploads device info and finally requests getLiveAll. Each step runs in the callback of the step
 * before it. Every outcome of the upload, whether success, error status, exception or network
 * failure, continues to startMainActivity. Every outcome of getLiveAll starts MainActivity and
 * finishes this screen.
 */
package com.solnevik.LiveTrailer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.solnevik.LiveTrailer.Interface.Retrofit;
import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.bean.LiveAllInfo;
import com.solnevik.LiveTrailer.bean.Result;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.utils.Constant;
import com.solnevik.LiveTrailer.utils.SPUtils;
import com.solnevik.LiveTrailer.utils.Util;
import com.solnevik.push.sdk.PushAgent;
import com.solnevik.push.sdk.PushInfoEditor;

import java.io.IOException;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private Boolean isLoad=false;
    private AlertDialog dialog;
    private String token;
    /**
     * Counts how many tokens have arrived. It drives the token retry limit in startNetWork.
     */
    private int count=0;
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.onAppStart(getApplicationContext());
        setContentView(R.layout.activity_splash);
        Util.setTitleText(this);
        // The uuid is made only on first launch and then reused. With its dashes removed it is 32
        // hex characters.
        if (SPUtils.getString(SplashActivity.this,"uuid")==null)
            SPUtils.putString(SplashActivity.this,"uuid", String.valueOf(UUID.randomUUID()).replaceAll("-",""));
        startNetWork();
        //状态栏沉浸式
        ImmersionBar.with(this).init();
    }

    private void startNetWork() {
        // Each retry runs setDid again before asking for the token again.
        PushAgent.setDid(SplashActivity.this, SPUtils.getString(SplashActivity.this, "uuid"), new PushInfoEditor.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                PushAgent.getToken(getApplicationContext(), new PushInfoEditor.ResultCallback<String>() {
                    @Override
                    public void onResult(String data1) {
                        token = data1;
                        // count is incremented before the check. A short token triggers a retry at
                        // count 1 and again at count 2. At count 3 the token is stored and used
                        // even if it is still short, so there are at most three fetches.
                        count++;
                        //token 过短时重新获取，最多尝试三次
                        if (token.length()<5&&count<3){
                            startNetWork();
                        }else {
                            SPUtils.putString(SplashActivity.this,"token",token);
                            afterGetToken();
                        }
                    }
                });
            }
        });
    }

    private void afterGetToken() {
        //创建interface对象
        Retrofit retrofit = Util.getRetrofit();
        //获取版本号
        int versionCode = Util.getPackageCode(this);
        String pkgName = Util.getPackageName(this);
        String os = "android";
        // The call uses the token from the last fetch, so this must run only from the token
        // callback.
        Call<ResponseBody> upload = retrofit.upload(SPUtils.getString(SplashActivity.this,"uuid")
                , token
                , versionCode
                , pkgName
                , os
                , Constant.BRAND
                , Util.getAppName(SplashActivity.this));
        upload.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    Result result = new Gson().fromJson(json, Result.class);
                    // Status 200 moves on from here; any other status is a failed upload and moves
                    // on with the failure toast. An IOException or a null or unreadable body or
                    // result also moves on, through the catch blocks.
                    if (result.getStatus()==200)
                        //进入主页面
                        startMainActivity();
                    else {
                        Toast.makeText(SplashActivity.this,"网络请求失败,请检查网络设置",Toast.LENGTH_SHORT).show();
                        startMainActivity();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(SplashActivity.this,"网络请求失败,请检查网络设置",Toast.LENGTH_SHORT).show();
                    startMainActivity();
                }catch (NullPointerException | JsonSyntaxException e){
                    startMainActivity();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(SplashActivity.this,"网络请求失败,请检查网络设置",Toast.LENGTH_SHORT).show();
                isLoad=true;
                startMainActivity();
            }
        });
    }

    private void startMainActivity() {
        final Retrofit retrofit = Util.getRetrofit();
        //设置跳转
        final Intent intent = new Intent(this, MainActivity.class);
        // This request is built before the intent extras are added, but nothing is sent until
        // enqueue below.
        Call<LiveAllInfo> liveAll = retrofit.getLiveAll(SPUtils.getString(SplashActivity.this,"uuid")
                , Util.getPackageCode(this)
                , Util.getPackageName(this)
                , "android"
                , Constant.BRAND
                , Util.getAppName(SplashActivity.this));
        //拿到推送的内容
        if(getIntent().getIntExtra("tag", 0) == 99){
            intent.putExtra("bean", (RoomInfo) getIntent().getSerializableExtra("bean"));
            intent.putExtra("JumpTag", 99);
        }
        liveAll.enqueue(new Callback<LiveAllInfo>() {
            @Override
            public void onResponse(Call<LiveAllInfo> call, Response<LiveAllInfo> response) {
                try {
                    // Retrofit gives a null body for a non-2xx response. A null bean is then still
                    // put into the bundle and MainActivity starts as usual.
                    LiveAllInfo msg = response.body();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", msg);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    // Finishing after startActivity takes the splash off the back stack, so back
                    // from MainActivity does not return here.
                    finish();
                } catch (NullPointerException e) {
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LiveAllInfo> call, Throwable t) {
                startActivity(intent);
                finish();
            }
        });
    }
}
