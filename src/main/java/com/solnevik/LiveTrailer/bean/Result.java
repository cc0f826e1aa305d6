package com.solnevik.LiveTrailer.bean;

/**
 * Answer of the operations (upload, appointOperate, appointNextOperate ...), read with Gson:
 * status 200 on success, data whether the change was made.
 */
public class Result {
    private int status;
    private boolean data;

    public int getStatus() {
        return status;
    }

    public boolean isData() {
        return data;
    }
}
