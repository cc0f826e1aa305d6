/*
 * Serializable holder that pairs a long value with a list of RoomInfo entries; the list stays null
 * until setmList is called.
 */
package com.solnevik.LiveTrailer.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PreViewLiveBroadcastList implements Serializable {
    private long data;
    private ArrayList<RoomInfo> mList;

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public ArrayList<RoomInfo> getmList() {
        return mList;
    }

    public void setmList(ArrayList<RoomInfo> mList) {
        this.mList = mList;
    }
}
