/*
 * Shared string keys and integer codes. It holds SharedPreferences keys, share-link prefixes that
 * take an id at the end, toast texts, and two separate sets of numeric codes for a live stream's
 * state. BRAND is read from the device build once, when the class loads.
 */
package com.solnevik.LiveTrailer.utils;

import android.os.Build;

public class Constant {
    public static final String TOKEN = "token";
    public static final String PreBroadcast = "prebroadcast";
    public static final String LiveBroadcast = "livebroadcast";
    public static final String EndBroadcast = "endbroadcast";
    public static final String NEXTBROAD = "com.solnevik.livetrailer.appointnext";
    public static final String FIRST = "first";
    public static final String UUID = "uuid";
    public static final String TAGID = "tagid";
    public static final String TAG = "tag";
    /**
     * Each share URL ends with "=" so a tag, live or anchor id can be appended directly.
     */
    public static final String SHARETAGURL ="https://share.example/share/#/tag?tag_id=";
    public static final String SHAREURL = "https://share.example/share/#/?live_id=";
    public static final String SHAREANTHORURL = "https://share.example/share/#/anchor?po_id=";
    public static final String TOAST_YUYUE = "预约成功";
    public static final String TOAST_QUXIAO = "取消成功";
    /**
     * These three state values follow their own numbering and differ from the *_CODE values below;
     * END_LIVEBROAST is 1 while END_CODE is 3.
     */
    public static final int END_LIVEBROAST = 1;
    public static final int LIVING_LIVEBROAST = 2;
    public static final int PRE_LIVEBROAST = 3;
    /**
     * END_CODE is the "code" extra that AlertUtil.nextAppointment puts in its broadcast.
     */
    public static final int END_CODE = 3;
    public static final int LIVE_CODE = 1;
    public static final int FORE_CODE = 2;
    public static final int SEARCH_SQLITE = 1;
    public static final String SEARCH_HISTROY = "searchhistroy";
    public static final String MESSAGE = "message";
    /**
     * NOTICE is the only key for which SPUtils.getBoolean defaults to true.
     */
    public static final String NOTICE = "notice";
    /**
     * Name of the single preferences file that every SPUtils method reads and writes.
     */
    public static final String SP_TABLE = "sptable";
    public static final String IS_SHOW_PREVIEW = "isshowpreview";
    public static final String BRAND = Build.BRAND;
    public static final String CLIENT = "android";
}
