package com.solnevik.LiveTrailer.bean;

/**
 * Body of getLiveInfo, read with Gson; roomInfo is the one room.
 */
public class MaiInfo {
    private RoomInfo roomInfo;

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }
}
