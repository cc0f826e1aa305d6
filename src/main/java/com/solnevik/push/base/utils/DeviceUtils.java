package com.solnevik.push.base.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtils {

    /**
     * The IMEI needs a privileged permission that an ordinary app cannot hold, so this gives an
     * empty string and DeviceReporter leaves "imei" out.
     */
    public static String getIMEI(Context context) {
        return "";
    }

    /**
     * Settings.Secure.ANDROID_ID; null when the platform has none.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The current time in UTC as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getUTCTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
