/*
 * Declares the HTTP API for the backend as a Retrofit service interface. Each method maps to one
 * endpoint, and callers get a Call that they enqueue themselves. Relative paths resolve against
 * the base URL of the Retrofit instance that builds this interface. Most methods return a raw
 * ResponseBody that callers parse by hand. getLiveAll is typed to LiveAllInfo and
 * requestOnlineConfig to a fastjson JSONObject, so the builder needs a converter that can produce
 * those types.
 */
package com.solnevik.LiveTrailer.Interface;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.LiveTrailer.bean.LiveAllInfo;
import com.solnevik.LiveTrailer.bean.postBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Retrofit {

    /**
     * The URL is absolute, so this request goes to the config host and ignores the base URL the
     * service was built with.
     */
    @GET("https://cfg.config-host.example/api/getallconfig.ashx")
    Call<JSONObject> requestOnlineConfig(@Query("appid") String appid,
                                         @Query("appver") String appver,
                                         @Query("lastupdate") String lastupdate);

    /**
     * This is a GET that carries the device id and push token as query parameters. SplashActivity
     * passes the package name as ov and the app name as bundle_id.
     */
    @GET("upload")
    Call<ResponseBody> upload(@Query("device_id") String device_id,        // 设备id
                              @Query("mongo_id") String mongo_id,          //推送token
                              @Query("app_version") int app_version,       //版本号
                              @Query("ov") String ov,
                              @Query("client") String client,              //操作系统
                              @Query("brand") String brand,                //设备品牌
                              @Query("bundle_id") String bundle_id);       //包名


    /**
     * This is the only relative endpoint whose body is converted straight to a bean.
     * SplashActivity passes it on to MainActivity inside a Bundle.
     */
    @GET("getLiveAll")
    Call<LiveAllInfo> getLiveAll(@Query("device_id") String device_id,
                                 @Query("app_version") int app_version,
                                 @Query("ov") String ov,
                                 @Query("client") String client,
                                 @Query("brand") String brand,
                                 @Query("bundle_id") String bundle_id);

    @GET("getPersonLives")
    Call<ResponseBody> getPersonLives(@Query("po_id") int po_id,
                                      @Query("device_id") String device_id);

    @GET("getTagLives")
    Call<ResponseBody> getTagLives(@Query("tag_id") int tag_id,
                                   @Query("device_id") String device_id);

    @GET("searchMsg")
    Call<ResponseBody> searchMsg(@Query("search_msg") String search_msg,
                                 @Query("device_id") String device_id);

    @GET("getHotSearch")
    Call<ResponseBody> getHotSearch();

    @GET("getLiveInfo")
    Call<ResponseBody> getLiveInfo(@Query("live_id") int live_id,
                                   @Query("device_id") String device_id,
                                   @Query("app_version") int app_version,
                                   @Query("ov") String ov,
                                   @Query("client") String client,
                                   @Query("brand") String brand,
                                   @Query("bundle_id") String bundle_id);

    /**
     * Retrofit leaves a null query value out of the URL, so a null operate_flag sends no
     * operate_flag parameter at all.
     */
    @GET("appointOperate")
    Call<ResponseBody> appointOperate(@Query("po_id") int po_id,
                                      @Query("operate_flag") Boolean operate_flag,
                                      @Query("device_id") String device_id,
                                      @Query("mongo_id") String mongo_id,
                                      @Query("app_version") int app_version,
                                      @Query("ov") String ov,
                                      @Query("client") String client,
                                      @Query("brand") String brand,
                                      @Query("bundle_id") String bundle_id);


    /**
     * Takes the same parameters as appointOperate, but keyed by live_id instead of po_id.
     */
    @GET("appointNextOperate")
    Call<ResponseBody> appointNextOperate(@Query("live_id") int live_id,
                                          @Query("operate_flag") Boolean operate_flag,
                                          @Query("device_id") String device_id,
                                          @Query("mongo_id") String mongo_id,
                                          @Query("app_version") int app_version,
                                          @Query("ov") String ov,
                                          @Query("client") String client,
                                          @Query("brand") String brand,
                                          @Query("bundle_id") String bundle_id);

    @FormUrlEncoded
    @POST("suggest")
    Call<ResponseBody> suggest(@Field("suggest_contact") String suggest_contact,
                               @Field("suggest_view") String suggest_view);

    /**
     * The whole bean becomes the request body through the converter, not query or form fields.
     */
    @POST("report")
    Call<ResponseBody> report(@Body postBean postBean);
}
