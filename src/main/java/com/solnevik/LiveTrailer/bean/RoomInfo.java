/*
 * Serializable data record for one live room, carrying platform, po, tag, schedule, booking and
 * link fields, each reached through its own accessor pair. Nothing is computed or checked here:
 * setters store values as given and getters return them unchanged, so callers must interpret the
 * flags and the int time fields themselves. Reference fields start as null and int fields start at
 * zero until set.
 */
package com.solnevik.LiveTrailer.bean;

import java.io.Serializable;

/**
 * 房间实体类信息
 */
public class RoomInfo implements Serializable {
    /**
     * Both platform_id and live_platform_id exist as separate fields and no code ties them
     * together, so setting one leaves the other unchanged.
     */
    private int platform_id;//平台id
    private int live_id;
    /**
     * Boxed Boolean, so unlike the int flags it holds null when no value was ever set.
     */
    private Boolean broadcast_flag;//区分是否在直播
    private String live_cover;//封面页
    private String live_detail;//介绍
    private String live_detail_img;//介绍图片
    private int live_num;
    private int live_tag_id;//标签id
    private String live_tag;//标签名称
    private int live_platform_id;//平台id
    private String live_platform_name;//平台名称
    private String live_platform_url;//平台详情链接url
    private int live_date_start;//开始直播时间
    private int live_date_forecast;//预告直播时间
    private int live_date_end;//结束直播时间
    private String live_title;//直播房间名称
    private String live_roomNumber;//房间号roomNumber
    private String live_url;//直播方的，url 跳转链接
    private String live_schema;//直播方的，schema
    private int live_flag;
    private int appointNext_flag;//appointNext_flag 是否预约（0未预约，1已预约）
    private int appoint_flag;//appoint_flag 是否预约（0未预约，1已预约）
    private String live_platform;//直播平台
    private String live_platform_img;//直播平台图片
    private int po_id;//Po ID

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

    public String getPo_tag() {
        return po_tag;
    }

    public void setPo_tag(String po_tag) {
        this.po_tag = po_tag;
    }

    /**
     * These po fields are declared after the methods that use them; Java does not require
     * declaration before use in methods, and none of them has an initializer, so they start as
     * null.
     */
    private String po_img;//po头像
    private String po_name;//po名称
    private String po_tag;//标签
    private String po_platform_name;//往期直播的平台名称

    /**
     * Unlike the other accessors these carry the bare field name, one with no parameter to read
     * and an overload with one parameter to write, so callers looking for getPo_platform_name or
     * setPo_platform_name will not find them.
     */
    public String po_platform_name() {
        return po_platform_name;
    }

    public void po_platform_name(String po_platform_name) {
        this.po_platform_name = po_platform_name;
    }

    /**
     * Returns the boxed value as stored, so it yields null when broadcast_flag was never set.
     */
    public Boolean getBroadcast_flag() {
        return broadcast_flag;
    }

    /**
     * Auto-unboxes the field, so it throws NullPointerException while broadcast_flag is null;
     * getBroadcast_flag is the reader to use when the value may be unset.
     */
    public boolean isBroadcast_flag() {
        return broadcast_flag;
    }

    /**
     * Accepts null, which getBroadcast_flag then returns and isBroadcast_flag cannot unbox.
     */
    public void setBroadcast_flag(Boolean broadcast_flag) {
        this.broadcast_flag = broadcast_flag;
    }

    public int getPo_id() {
        return po_id;
    }

    public void setPo_id(int po_id) {
        this.po_id = po_id;
    }

    public int getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(int platform_id) {
        this.platform_id = platform_id;
    }

    public int getLive_id() {
        return live_id;
    }

    public void setLive_id(int live_id) {
        this.live_id = live_id;
    }

    public String getLive_cover() {
        return live_cover;
    }

    public void setLive_cover(String live_cover) {
        this.live_cover = live_cover;
    }

    public String getLive_detail() {
        return live_detail;
    }

    public void setLive_detail(String live_detail) {
        this.live_detail = live_detail;
    }

    public String getLive_detail_img() {
        return live_detail_img;
    }

    public void setLive_detail_img(String live_detail_img) {
        this.live_detail_img = live_detail_img;
    }

    public int getLive_num() {
        return live_num;
    }

    public void setLive_num(int live_num) {
        this.live_num = live_num;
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

    public int getLive_platform_id() {
        return live_platform_id;
    }

    public void setLive_platform_id(int live_platform_id) {
        this.live_platform_id = live_platform_id;
    }

    public String getLive_platform_name() {
        return live_platform_name;
    }

    public void setLive_platform_name(String live_platform_name) {
        this.live_platform_name = live_platform_name;
    }

    public String getLive_platform_url() {
        return live_platform_url;
    }

    public void setLive_platform_url(String live_platform_url) {
        this.live_platform_url = live_platform_url;
    }

    /**
     * Stored as an int with no conversion or validation, so a result of zero can mean either an
     * unset field or a stored zero.
     */
    public int getLive_date_start() {
        return live_date_start;
    }

    public void setLive_date_start(int live_date_start) {
        this.live_date_start = live_date_start;
    }

    public int getLive_date_forecast() {
        return live_date_forecast;
    }

    public void setLive_date_forecast(int live_date_forecast) {
        this.live_date_forecast = live_date_forecast;
    }

    public int getLive_date_end() {
        return live_date_end;
    }

    public void setLive_date_end(int live_date_end) {
        this.live_date_end = live_date_end;
    }

    public String getLive_title() {
        return live_title;
    }

    public void setLive_title(String live_title) {
        this.live_title = live_title;
    }

    /**
     * The room number is kept as a String, so leading zeros or non-digit characters survive
     * exactly as given.
     */
    public String getLive_roomNumber() {
        return live_roomNumber;
    }

    public void setLive_roomNumber(String live_roomNumber) {
        this.live_roomNumber = live_roomNumber;
    }

    public String getLive_url() {
        return live_url;
    }

    public void setLive_url(String live_url) {
        this.live_url = live_url;
    }

    public String getLive_schema() {
        return live_schema;
    }

    public void setLive_schema(String live_schema) {
        this.live_schema = live_schema;
    }

    public int getLive_flag() {
        return live_flag;
    }

    public void setLive_flag(int live_flag) {
        this.live_flag = live_flag;
    }

    /**
     * The two booking flags are independent ints, and neither setter checks the 0 or 1 range that
     * the field comments describe, so any other value passes through.
     */
    public int getAppointNext_flag() {
        return appointNext_flag;
    }

    public void setAppointNext_flag(int appointNext_flag) {
        this.appointNext_flag = appointNext_flag;
    }

    public int getAppoint_flag() {
        return appoint_flag;
    }

    public void setAppoint_flag(int appoint_flag) {
        this.appoint_flag = appoint_flag;
    }

}
