/*
 * Logging wrappers that do nothing unless Constants.EnabledLog is set. They log under the fixed
 * tag KLog, with the caller's tag in brackets and each extra argument followed by a space, so
 * d("X", "a", 1) logs "[X]a 1 ".
 */
package com.solnevik.push.base.utils;

import android.util.Log;

import com.solnevik.push.sdk.Constants;

public class KLog {



    public static void d(String log, Object... objects) {
        if (!Constants.EnabledLog)
            return;
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(log).append("]");
        for (Object object : objects) {
            sb.append(object).append(" ");
        }
        Log.d("KLog", sb.toString());
    }

    public static void e(String log, Throwable throwable, Object... objects) {
        if (!Constants.EnabledLog)
            return;
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(log).append("]");
        for (Object object : objects) {
            sb.append(object).append(" ");
        }
        Log.e("KLog", sb.toString(), throwable);
    }

}
