/*
 * Wrappers over one private SharedPreferences file named by Constant.SP_TABLE. Writes use
 * commit(), so each finishes writing before it returns. Missing values read as null for strings,
 * -1 for ints, and false for booleans, except true for the key NOTICE.
 */
package com.solnevik.LiveTrailer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    public static SharedPreferences getSp(Context context){
        return context.getSharedPreferences(Constant.SP_TABLE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context,String key){
        // The default is true only for Constant.NOTICE, so that setting counts as on until it is
        // first stored.
        boolean defaultValue = Constant.NOTICE.equals(key);
        return getSp(context).getBoolean(key,defaultValue);
    }

    public static void putBoolean(Context context,String key,boolean value){
        // commit() writes synchronously on the calling thread; its success flag is ignored.
        getSp(context).edit().putBoolean(key,value).commit();
    }


    public static String getString(Context context, String key){
        return  getSp(context).getString(key,null);
    }

    public static void putString(Context context,String key, String value){
        getSp(context).edit().putString(key,value).commit();
    }

    public static int getInt(Context context,String key){
        // -1 marks a missing key, so a stored -1 cannot be told apart from no value.
        return getSp(context).getInt(key,-1);

    }

    public static void putInt(Context context,String key,int value){
        getSp(context).edit().putInt(key,value).commit();

    }
}
