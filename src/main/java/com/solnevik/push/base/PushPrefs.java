/*
 * Static string get and put helpers over one private SharedPreferences file, push_config. Writes
 * use apply, so the disk write is asynchronous but getString in the same process sees the new
 * value at once.
 */
package com.solnevik.push.base;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs {
    public static void putString(Context context, String key, String value) {
        getPrefs(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }


    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("push_config", Context.MODE_PRIVATE);
    }
}
