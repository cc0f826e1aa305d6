package com.solnevik.push.sdk;

public class Constants {
    public static boolean DEBUG=false;
    public static boolean EnabledLog=false;
    /**
     * The push API address from the app's settings (TrailerApp sets it); read first when set.
     */
    public static String BASE_API;

    /**
     * Read on every request, so changing DEBUG affects later calls immediately.
     */
    static String getBaseApi(){
        if (BASE_API != null){
            return BASE_API;
        }
        if (DEBUG){
         return  "http://192.168.1.85:10001";
        }
        return "https://pushapi.example";
    }
}
