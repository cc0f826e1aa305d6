/*
 * Checks that events the app sends reach the backend's report with the stored uuid, the client
 * name, the version code and the event's parameters.
 */
package com.solnevik.LiveTrailer;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.activity.SplashActivity;
import com.solnevik.LiveTrailer.utils.SPUtils;
import com.solnevik.LiveTrailer.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AnalyticsTest extends AppTest {
    /**
     * Waits until a report with that event has arrived and returns the latest one; reduce keeps
     * the last match.
     */
    static JSONObject reported(String event) {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> server.received("report").stream().filter(r -> event.equals(r.getString("event")))
                .reduce((a, b) -> b).map(r -> found[0] = r).isPresent());
        return found[0];
    }

    @Test
    public void eventsReachTheBackendWithTheirDeviceAndParams() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next(MainActivity.class);
        JSONObject start = reported("START.IM");
        // The uuid the splash screen saved is the device_id each report carries.
        assertEquals(SPUtils.getString(main, "uuid"), start.getString("device_id"));
        assertEquals("android", start.getString("client"));
        assertEquals(Util.getPackageCode(main), start.getIntValue("app_version"));
        main.findViewById(R.id.linear_btn_menu1).performClick();   // the search button: an Object map
        // The search click reports its parameter map under "params", with the value 1.
        assertEquals(1, reported("SY.SEARCH.CK").getJSONObject("params").getIntValue("点击搜索"));
    }
}
