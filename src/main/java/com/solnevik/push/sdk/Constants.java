package com.solnevik.push.sdk;

public class Constants {
    public static boolean DEBUG=false;
    public static boolean EnabledLog=false;

    /**
     * Read on every request, so changing DEBUG affects later calls immediately.
     */
    static String getBaseApi(){
        if (DEBUG){
         return  "http://192.168.1.85:10001";
        }
        return "https://pushapi.example";
    }
}
