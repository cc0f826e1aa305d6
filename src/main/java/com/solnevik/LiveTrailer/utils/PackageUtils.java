/*
 * Checks whether an app is installed and holds package-name strings for well-known apps.
 * isAppInstalled asks PackageManager for the package info and treats a NameNotFoundException as
 * not installed; it needs no other state. The constants below are plain package ids, one per app,
 * and each trailing comment gives the app's common name. Any of them can be passed as the
 * packageName argument of isAppInstalled, in the same way JumpUtil passes names from its resource
 * arrays.
 */
package com.solnevik.LiveTrailer.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * Description : 判断包是否安装
     * @param context
     * @param packageName
     */

    public static boolean isAppInstalled(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();     //获取packagemanager
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }

    /**
     * Map apps: the first two are Chinese map apps and the third is Google Maps.
     */
    public static final String GAO_DE_DI_TU = "com.autonavi.minimap";                // 高德地图
    public static final String BAI_DU_DI_TU = "com.baidu.BaiduMap";                // 百度地图
    public static final String GOOGLE_MAP = "com.google.android.apps.maps";                // 谷歌地图
    public static final String YING_KE_ZHI_BO = "com.meelive.ingkee";                // 映客直播

    /**
     * Video, short-video, streaming and news apps.
     */
    public static final String HU_YA_ZHI_BO = "com.duowan.kiwi";                    // 虎牙直播
    public static final String MIAO_PAI = "com.yixia.videoeditor";                // 秒拍
    public static final String KUAI_SHOU = "com.smile.gifmaker";                // GIF快手
    public static final String YOU_KU = "com.youku.phone";                    // 优酷视频
    public static final String AI_QI_YI = "com.qiyi.video";                    // 爱奇艺
    public static final String JIN_RI_TOU_TIAO = "com.ss.android.article.news";                    // 今日头条

    public static final String WANG_YI_XIN_WEN = "com.netease.newsreader.activity";                    //网易新闻
    /**
     * Photo-editing, ride-hailing, bike-sharing and food-delivery apps.
     */
    public static final String MEI_YAN_XIANG_JI = "com.meitu.meiyancamera";                    // 美颜相机
    public static final String MEI_TU_XIU_XIU = "com.mt.mtxx.mtxx";                    // 美图秀秀
    public static final String DI_DI = "com.sdu.didi.psnger";                    // 滴滴
    public static final String MO_BAI = "com.mobike.mobikeapp";                    //摩拜
    public static final String MEITUAN_WAIMAI = "com.sankuai.meituan.takeoutnew";                    // 美团外卖
    public static final String E_LE_ME = "me.ele";                    // 饿了么

    public static final String OFO = "so.ofo.labofo";                    // ofo

    /**
     * Chat, social, reading, review, payment, shopping and travel apps, followed by Google and
     * Facebook apps.
     */
    public static final String WEI_XIN = "com.tencent.mm";                    // 微信

    public static final String QQ = "com.tencent.mobileqq";                    // QQ
    public static final String JIAN_SHU = "com.jianshu.haruki";                    // 简书
    public static final String ZHI_HU = "com.zhihu.android";                    // 知乎
    public static final String SINA_WEI_BO = "com.sina.weibo";                // 新浪微博
    public static final String DA_ZONG_DIAN_PING = "com.dianping.v1";                    // 大众点评

    public static final String ZHI_FU_BAO = "com.eg.android.AlipayGphone";                    // 支付宝

    public static final String TAO_BAO = "com.taobao.taobao";                    // 淘宝
    public static final String JING_DONG = "com.jingdong.app.mall";                    // 京东
    public static final String XIE_CHENG = "ctrip.android.view";                    // 携程

    public static final String GMAIL = "com.google.android.gm";                        // Gmail
    public static final String FACE_BOOK = "com.facebook.katana";                    // facebook
    public static final String WHATS_APP = "com.whatsapp";                            // whatsapp
    public static final String MESSENGER = "com.facebook.orca";                    // messenger
    public static final String INSTAGRAM = "com.instagram.android";   //   instagram
    public static final String ALLO = "com.google.android.apps.fireball";   //  allo

}
