package com.solnevik.push.base.vo;

import com.solnevik.push.base.utils.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device info that PushInfoEditor saves and DeviceReporter uploads. Its JSON keeps a fixed
 * key order, so unchanged info gives the same text and the same upload hash. A null field is left
 * out of the JSON.
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    /**
     * 通道Token
     */
    private String token;
    /**
     * 通道品牌
     */
    private String brand;
    /**
     * 推送开关, on until the user turns it off.
     */
    private boolean enabled = true;
    private String userid;
    private String did;

    public void setToken(String token) {
        this.token = token;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("brand", brand);
            object.put("enabled", enabled);
            object.put("userid", userid);
            object.put("did", did);
        } catch (JSONException e) {
            KLog.e(TAG, e, "toJSONString");
        }
        return object.toString();
    }

    /**
     * Reads what toJSONString wrote. Unreadable text gives a fresh DeviceInfo.
     */
    public static DeviceInfo fromJson(String json) {
        DeviceInfo info = new DeviceInfo();
        try {
            JSONObject object = new JSONObject(json);
            info.token = object.optString("token", null);
            info.brand = object.optString("brand", null);
            info.enabled = object.optBoolean("enabled", true);
            info.userid = object.optString("userid", null);
            info.did = object.optString("did", null);
        } catch (JSONException e) {
            KLog.e(TAG, e, "fromJson", json);
        }
        return info;
    }
}
