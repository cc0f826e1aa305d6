/*
 * Holds one room returned by a search, reusing the underscore field names of RoomInfo for the
 * shared data and adding po_platform_id and num. Unlike RoomInfo it is not Serializable, and its
 * broadcast flag is a primitive boolean, so it defaults to false and can never be null. Setters
 * store values unchecked and getters return them as they are.
 */
package com.solnevik.LiveTrailer.bean;

/**
 * 搜索出来的房间信息
 */
public class SearchPersonInfo {
    private String live_title;
    private int live_tag_id;
    private String live_tag;
    /**
     * Primitive, so an object that was never set reads as not broadcasting instead of null, and
     * isBroadcast_flag cannot throw.
     */
    private boolean broadcast_flag;
    /**
     * Values other than 1 are stored as given; no setter narrows them to 0 or 1.
     */
    private int appoint_flag;// 1 预约
    private int po_id;
    private String po_img;
    private String po_name;
    /**
     * Named po_platform_id here, while RoomInfo has platform_id and live_platform_id instead, so
     * copying between the two classes needs an explicit mapping.
     */
    private int po_platform_id;
    private String live_cover;
    private String live_platform;
    private String live_platform_img;
    /**
     * An int like the date fields of RoomInfo, and zero until set.
     */
    private int live_date_forecast;
    private String live_url;
    private int live_id;
    private int num;//直播热度
    private String live_schema;//跳转链接

    public String getLive_cover() {
        return live_cover;
    }

    public void setLive_cover(String live_cover) {
        this.live_cover = live_cover;
    }

    public String getLive_schema() {
        return live_schema;
    }

    public void setLive_schema(String live_schema) {
        this.live_schema = live_schema;
    }

    public int getAppoint_flag() {
        return appoint_flag;
    }

    public void setAppoint_flag(int appoint_flag) {
        this.appoint_flag = appoint_flag;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLive_url() {
        return live_url;
    }

    public void setLive_url(String live_url) {
        this.live_url = live_url;
    }

    public int getPo_id() {
        return po_id;
    }

    public void setPo_id(int po_id) {
        this.po_id = po_id;
    }

    public String getPo_img() {
        return po_img;
    }

    public void setPo_img(String po_img) {
        this.po_img = po_img;
    }

    public String getPo_name() {
        return po_name;
    }

    public void setPo_name(String po_name) {
        this.po_name = po_name;
    }

    public int getPo_platform_id() {
        return po_platform_id;
    }

    public void setPo_platform_id(int po_platform_id) {
        this.po_platform_id = po_platform_id;
    }

    public int getLive_id() {
        return live_id;
    }

    public void setLive_id(int live_id) {
        this.live_id = live_id;
    }

    public String getLive_platform() {
        return live_platform;
    }

    public void setLive_platform(String live_platform) {
        this.live_platform = live_platform;
    }

    public String getLive_platform_img() {
        return live_platform_img;
    }

    public void setLive_platform_img(String live_platform_img) {
        this.live_platform_img = live_platform_img;
    }


    public int getLive_date_forecast() {
        return live_date_forecast;
    }

    public void setLive_date_forecast(int live_date_forecast) {
        this.live_date_forecast = live_date_forecast;
    }

    public String getLive_title() {
        return live_title;
    }

    public void setLive_title(String live_title) {
        this.live_title = live_title;
    }

    public int getLive_tag_id() {
        return live_tag_id;
    }

    public void setLive_tag_id(int live_tag_id) {
        this.live_tag_id = live_tag_id;
    }

    public String getLive_tag() {
        return live_tag;
    }

    public void setLive_tag(String live_tag) {
        this.live_tag = live_tag;
    }


    /**
     * Read side of the primitive flag; unlike RoomInfo there is no boxed getter here.
     */
    public boolean isBroadcast_flag() {
        return broadcast_flag;
    }

    public void setBroadcast_flag(boolean broadcast_flag) {
        this.broadcast_flag = broadcast_flag;
    }
}
