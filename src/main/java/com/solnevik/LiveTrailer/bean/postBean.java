package com.solnevik.LiveTrailer.bean;

import java.util.Map;

/**
 * Body of report: one analytics event with its parameters, and the device and app version that
 * sent it. The converter of Util.getRetrofit writes it as JSON through the getters.
 */
public class postBean {
    private String device_id;
    private int app_version;
    private String client;
    private String event;
    private Map<String, Object> params;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
