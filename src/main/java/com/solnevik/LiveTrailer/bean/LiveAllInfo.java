package com.solnevik.LiveTrailer.bean;

import com.solnevik.LiveTrailer.net.fastjson.FastJsonResponse;

import java.io.Serializable;

/**
 * Body of getLiveAll. The fastjson converter of Util.getRetrofit fills it through the setters;
 * data holds the ended, live and forecast lists.
 */
public class LiveAllInfo implements Serializable, FastJsonResponse {
    private LiveStyle data;

    public LiveStyle getData() {
        return data;
    }

    public void setData(LiveStyle data) {
        this.data = data;
    }
}
