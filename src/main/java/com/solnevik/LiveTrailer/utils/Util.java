/*
 * Builds one shared Retrofit service that sends config requests to a separate address and runs
 * callbacks on the main thread. Analytics events go through that service without waiting for a
 * result, carrying the stored uuid, version code and client name. Also holds small helpers: the
 * status bar, connectivity, package info, view counts, image addresses, the keyboard and Base64
 * config values.
 */
package com.solnevik.LiveTrailer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.solnevik.LiveTrailer.Interface.Retrofit;
import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.TrailerApp;
import com.solnevik.LiveTrailer.bean.postBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Network, device and view helpers used all over the app.
 */
public class Util {

    /**
     * Set on the first getRetrofit call and reused afterwards; synchronized keeps two threads from
     * building it twice.
     */
    private static Retrofit sRetrofit;

    /**
     * The backend service, built once on the backend_base_url setting. Requests for
     * OnlineConfigAgent.CONFIG_URL go to the config_url setting instead, with their query.
     * fastjson converts the bodies (LiveAllInfo, JSONObject, postBean). Callbacks are delivered
     * on the main thread.
     */
    public static synchronized Retrofit getRetrofit() {
        // Reads settings through TrailerApp.instance, so it must first run after
        // TrailerApp.onCreate has set it.
        if (sRetrofit == null) {
            final String configUrl = TrailerApp.instance.getString(R.string.config_url);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // Prefix match on the whole URL: host and path are replaced by
                            // config_url and only the original query is kept, e.g. CONFIG_URL +
                            // "?k=v" goes to config_url with "k=v". config_url must be a full
                            // http(s) URL, since HttpUrl.parse gives null otherwise.
                            if (request.url().toString().startsWith(OnlineConfigAgent.CONFIG_URL)) {
                                HttpUrl url = HttpUrl.parse(configUrl).newBuilder()
                                        .encodedQuery(request.url().encodedQuery())
                                        .build();
                                request = request.newBuilder().url(url).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
            // Retrofit hands each callback to this executor, which posts it to the main looper, so
            // callbacks run in order and may touch views.
            final Handler handler = new Handler(Looper.getMainLooper());
            sRetrofit = new retrofit2.Retrofit.Builder()
                    .baseUrl(TrailerApp.instance.getString(R.string.backend_base_url))
                    .client(client)
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build()
                    .create(Retrofit.class);
        }
        return sRetrofit;
    }

    /**
     * 统计事件：把事件和它的参数发给后台的 report，不等结果，失败忽略
     */
    public static void pushUtil(Context context, String event, Map<String, ?> map) {
        postBean bean = new postBean();
        // The device id is the uuid stored under Constant.UUID; app_version is 0 when the version
        // code cannot be read.
        bean.setDevice_id(SPUtils.getString(context, Constant.UUID));
        bean.setApp_version(getPackageCode(context));
        bean.setClient(Constant.CLIENT);
        bean.setEvent(event);
        // Copied into a HashMap<String, Object> to fit the bean's type; the map must not be null,
        // as the copy constructor throws on null.
        bean.setParams(new HashMap<String, Object>(map));
        getRetrofit().report(bean).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Closing the body frees the connection; its content is not read.
                if (response.body() != null) {
                    response.body().close();
                }
            }

            // Failures are dropped with no retry, so a lost event is not sent again.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Same as pushUtil.
     */
    public static void pushLog(Context context, String event, Map<String, ?> map) {
        pushUtil(context, event, map);
    }

    /**
     * 状态栏文字设为深色
     */
    public static void setTitleText(Activity activity) {
        // The light status bar flag exists from Android M; OR-ing keeps the flags already set, and
        // older systems keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 版本号 (versionCode); 0 when it cannot be read.
     */
    public static int getPackageCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用名称 (the application label).
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * 观看人数：10000 以下原样，以上以“万”为单位保留一位小数，如 12345 -> "1.2万"
     */
    public static String numberUtil(int number) {
        // E.g. 9999 gives "9999", 12345 gives "1.2万", and 99999 rounds to "10.0万".
        if (number < 10000) {
            return String.valueOf(number);
        }
        return String.format(Locale.CHINA, "%.1f万", number / 10000.0);
    }

    /**
     * webp 图片地址换成 jpg 的地址；其他地址原样返回，所以重复调用结果不变
     */
    public static String webpTojpg(String url) {
        // Only the test is case-insensitive; the kept prefix keeps its case, e.g. "a.WEBP" gives
        // "a.jpg".
        if (url != null && url.toLowerCase(Locale.ROOT).endsWith(".webp")) {
            return url.substring(0, url.length() - ".webp".length()) + ".jpg";
        }
        return url;
    }

    /**
     * The device_id the backend knows this device by: the uuid SplashActivity keeps, as every
     * other request sends. Apps cannot read the real MAC address since Android 6 (every device
     * reports 02:00:00:00:00:00), so it cannot serve as the id.
     */
    public static String getMacAddress(Context context) {
        return SPUtils.getString(context, Constant.UUID);
    }

    /**
     * 点击输入框以外的地方时收起软键盘
     */
    public static void hideKeyboard(MotionEvent ev, View view, Activity activity) {
        if (view instanceof EditText) {
            // The box is in window coordinates, so ev must carry window coordinates too, as an
            // activity's dispatchTouchEvent gives; touches on the edge count as inside.
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            if (ev.getX() < left || ev.getX() > right || ev.getY() < top || ev.getY() > bottom) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 在线配置的值是 Base64 编码的 UTF-8 文本
     */
    public static String base64Decode(String s) {
        // Base64.DEFAULT accepts line breaks; input that is not Base64 throws
        // IllegalArgumentException.
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
