/*
 * Groups RoomInfo entries into three lists that a caller fills and reads through plain getters and
 * setters; each list stays null until its setter is called, and being Serializable the whole
 * object serializes along with every RoomInfo inside.
 */
package com.solnevik.LiveTrailer.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveStyle implements Serializable {
    private ArrayList<RoomInfo> end;//已下播数据

    public ArrayList<RoomInfo> getEnd() {
        return end;
    }

    public void setEnd(ArrayList<RoomInfo> end) {
        this.end = end;
    }

    public ArrayList<RoomInfo> getLive() {
        return live;
    }

    public void setLive(ArrayList<RoomInfo> live) {
        this.live = live;
    }

    public ArrayList<RoomInfo> getForecast() {
        return forecast;
    }

    public void setForecast(ArrayList<RoomInfo> forecast) {
        this.forecast = forecast;
    }

    private ArrayList<RoomInfo> live;//直播中
    private ArrayList<RoomInfo> forecast;//直播预告

}
