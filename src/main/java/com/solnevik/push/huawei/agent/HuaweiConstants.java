/*
 * Channel name and log tag shared by the Huawei push classes.
 */
package com.solnevik.push.huawei.agent;

class HuaweiConstants {
    public static final String PLATFORM = "huawei";
    public static final String LOG_TAG = "HuaweiPush";

}
