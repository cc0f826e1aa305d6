package com.solnevik.LiveTrailer.bean;

import com.solnevik.LiveTrailer.net.fastjson.FastJsonResponse;

import java.io.Serializable;

/**
 * Body of getLiveAll. The fastjson converter of Util.getRetrofit fills it through the setters;
 * data holds the ended, live and forecast lists.
 */
public class LiveAllInfo implements Serializable, FastJsonResponse {
    private int status;
    private String msg;
    private LiveStyle data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public LiveStyle getData() {
        return data;
    }

    public void setData(LiveStyle data) {
        this.data = data;
    }
}
