/*
 * Starts the app from its splash against the stub server. It checks what the launch sends (the
 * device report, the upload with its push token, the list fetch) and what the home then shows.
 * Some tests build an adapter or a single activity directly. Others stop the shared server so
 * every request fails, and start it again in a finally block so later tests still have it.
 * Robolectric draws no frames, so scrolls and animations are stepped by idling the main looper and
 * advancing them by hand. Visible rows are counted by scrolling each one onto the screen.
 */
package com.solnevik.LiveTrailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.activity.SplashActivity;
import com.solnevik.LiveTrailer.adapter.LiveBroadcastAdapter;
import com.solnevik.LiveTrailer.bean.LiveAllInfo;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.utils.OnlineConfigAgent;
import com.solnevik.LiveTrailer.utils.SPUtils;
import com.solnevik.push.sdk.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Launch, home and refresh, and the rules they rest on. */
public class HomeTest extends HomeAppTest {

    /**
     * Only requests tagged with this run's uuid as device_id count, since the server keeps those
     * of every test.
     */
    private static List<JSONObject> from(String endpoint, String uuid) {
        return server.received(endpoint).stream().filter(r -> uuid.equals(r.getString("device_id"))).collect(Collectors.toList());
    }

    /** How many views of that id (a room's title, a day header) the user can scroll onto the screen. */
    private static int seen(MainActivity main, int id) {
        ScrollView scroll = main.findViewById(R.id.scrollView);
        ViewGroup column = (ViewGroup) scroll.getChildAt(0);
        int n = 0;
        for (TextView t : texts(column, id)) {
            Rect r = new Rect();
            // An empty Rect offset into the column gives the view's top in column coordinates, and
            // the scroll then brings that top to the top of the screen.
            column.offsetDescendantRectToMyCoords(t, r);
            scroll.scrollTo(0, r.top);
            // A view counts only if it and its ancestors are visible and some part of it lies in
            // the window after the scroll.
            if (t.isShown() && t.getGlobalVisibleRect(new Rect())) n++;
        }
        return n;
    }

    /** Clicks a tab and steps the smooth scroll it starts. */
    private static ScrollView tab(MainActivity main, int button) {
        ScrollView scroll = main.findViewById(R.id.scrollView);
        main.findViewById(button).performClick();
        // Sixty steps of 16 ms, about 0.96 s in all. Each step runs due main-looper messages and
        // then lets the ScrollView advance its scroller, as a drawn frame would.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            scroll.computeScroll();
        }
        return scroll;
    }

    @Test
    public void launchSetsUuidAsPushDidUploadsDeviceWithTokenAndOpensHomeWithLists() {
        MainActivity main = openHome();
        String uuid = SPUtils.getString(main, "uuid");
        // The uuid saved at launch is 32 characters, and the same value appears as did in a report
        // request.
        assertEquals(32, uuid.length());
        assertTrue(server.received("/api/report").stream().anyMatch(r -> uuid.equals(r.getString("did"))));
        JSONObject upload = from("upload", uuid).get(0);
        assertTrue(upload.getString("mongo_id").startsWith("M"));   // the MID the push API answered
        assertEquals(SPUtils.getString(main, "token"), upload.getString("mongo_id"));
        assertEquals(1, from("getLiveAll", uuid).size());
        // Counts of rooms the user can scroll to in the ended, live and forecast sections of the
        // stub data, as shown after one getLiveAll.
        assertEquals(4, seen(main, R.id.grid_end_item_title));
        assertEquals(5, seen(main, R.id.gridview_item_title));
        assertEquals(7, seen(main, R.id.pre_detail_title));
        assertEquals(View.GONE, main.findViewById(R.id.main_load_fail).getVisibility());
    }

    @Test
    public void homeHasSettingsAndListsPagesTabsThatScrollAndAPrivacyDialogWhoseAgreeAsksStorage() throws Exception {
        // the agent is a singleton built on the first test's application: start from a fresh one
        Field agent = OnlineConfigAgent.class.getDeclaredField("sAgentInstance");
        agent.setAccessible(true);
        // The static field is set to null by reflection so the next launch builds the agent again
        // on this test's application.
        agent.set(null, null);
        int configs = server.received("/api/getallconfig.ashx").size();
        MainActivity main = openHome();
        ViewPager pager = main.findViewById(R.id.viewpager_main);
        // Item 1 is the lists page and item 0 the settings page, which the menu button opens and
        // setting_back leaves.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_bar_2).getVisibility());   // opens on the live rooms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // each tab scrolls into its section (ended: from the top) and the highlight follows
        int[][] tabs = {{R.id.linear_btn_3, R.id.main_pre_consLayout, R.id.linear_bar_3},
                {R.id.linear_btn_1, R.id.list_view_scroll_end, R.id.linear_bar_1}, {R.id.linear_btn_2, R.id.main_live_consLayout, R.id.linear_bar_2}};
        for (int[] t : tabs) {
            int y = tab(main, t[0]).getScrollY();
            View section = main.findViewById(t[1]);
            // The scroll must stop above the section's bottom and, at or past its top. The ended
            // tab is the exception, because it scrolls from the top.
            assertTrue(y < section.getBottom() && (t[0] == R.id.linear_btn_1 || y >= section.getTop()));
            for (int bar : new int[]{R.id.linear_bar_1, R.id.linear_bar_2, R.id.linear_bar_3})
                assertEquals(bar == t[2] ? View.VISIBLE : View.INVISIBLE, main.findViewById(bar).getVisibility());
        }

        main.findViewById(R.id.linear_btn_menu).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.setting_back).performClick();
        assertEquals(1, pager.getCurrentItem());

        // On a fresh run the storage permission is not granted, so the privacy dialog is up.
        // Agreeing closes it, requests storage and then fetches the config again.
        assertTrue(dialog().isShowing());
        dialog().findViewById(R.id.tv_confirmPermission).performClick();
        assertFalse(dialog().isShowing());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        waitFor(() -> server.received("/api/getallconfig.ashx").size() > configs);
    }

    @Test
    public void privacyDialogShowsOnlyWithoutStoragePermissionAndRefusingClosesTheHome() {
        MainActivity main = openHome();
        dialog().findViewById(R.id.tv_refusePermission).performClick();
        assertTrue(main.isFinishing());

        // Once storage is granted, the next home opens without the dialog and stays open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity again = openHome();
        assertFalse(dialog().isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void floatButtonRefetchesAndRedrawsTheLists() throws Exception {
        MainActivity main = openHome();
        String uuid = SPUtils.getString(main, "uuid");
        // the same device books a forecast elsewhere; the list shows it only after a refresh
        new URL("http://127.0.0.1:" + server.port() + "/live/appointNextOperate?operate_flag=true&live_id=1008&device_id=" + uuid).openStream().close();
        View row = row(main.getWindow().getDecorView(), R.id.pre_detail_title, "粉丝车队开黑夜", R.id.pre_detail_yy_text);
        assertEquals("一键预约", ((TextView) row.findViewById(R.id.pre_detail_yy_text)).getText().toString());

        View button = main.findViewById(R.id.btn_floate);
        button.performClick();
        // the answer is applied on a later turn of the spin; Robolectric draws no frames, so step it as drawing would
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            button.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            return ShadowToast.showedToast("刷新成功");
        });
        // Two list fetches for this device: the launch and the refresh. The refreshed row now
        // shows the booking.
        assertEquals(2, from("getLiveAll", uuid).size());
        row = row(main.getWindow().getDecorView(), R.id.pre_detail_title, "粉丝车队开黑夜", R.id.pre_detail_yy_text);
        assertEquals("已预约", ((TextView) row.findViewById(R.id.pre_detail_yy_text)).getText().toString());

        // an error status fails the refresh; the failure view's reload then shows its answer at once
        failing(() -> {
            button.performClick();
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                button.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
                return ShadowToast.showedToast("刷新失败，服务器开了点小差");
            });
        });
        // A failed refresh shows the failure view. Its reload must hide the loading view, drop the
        // failure view and show the lists again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_load_fail).getVisibility());
        main.findViewById(R.id.main_reload).performClick();
        waitFor(() -> main.findViewById(R.id.main_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.main_load_fail).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView).getVisibility());
    }

    /** Recreated, the home keeps both pages and their buttons; an answer that comes after the user left is dropped. */
    @Test
    public void recreatedHomeKeepsItsPagesAndAnAnswerAfterLeavingIsDropped() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] home = new Intent[1];
        // Polled until a started intent names MainActivity, skipping any other activity the splash
        // starts first.
        waitFor(() -> (home[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && home[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home[0]).setup();
        c.recreate();
        MainActivity main = c.get();
        ViewPager pager = main.findViewById(R.id.viewpager_main);
        main.findViewById(R.id.linear_btn_menu).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.setting_back).performClick();
        assertEquals(1, pager.getCurrentItem());

        // With the server stopped, the refresh cannot succeed and the home is destroyed before it
        // answers. The 500 ms wait lets that late failure arrive, and it must not throw.
        server.stop();
        try {
            main.findViewById(R.id.btn_floate).performClick();
            c.pause().stop().destroy();
            long until = System.currentTimeMillis() + 500;
            waitFor(() -> System.currentTimeMillis() > until);
        } finally {
            // Started again on the default port so later tests find the server where the app
            // expects it.
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    /** A live row's view recycled from a room without viewers for one with viewers shows the viewer icon again. */
    @Test
    public void recycledLiveRowShowsTheViewerIconAgain() {
        RoomInfo empty = new RoomInfo(), watched = new RoomInfo();
        watched.setLive_num(3500);
        ArrayList<RoomInfo> rooms = new ArrayList<>(List.of(empty, watched));
        Activity a = Screens.host();
        LiveBroadcastAdapter adapter = new LiveBroadcastAdapter(a, rooms, null, 1);
        View v = adapter.getView(0, null, new GridView(a));
        // A room without viewers hides the watch icon, and the same view rebound for 3500 viewers
        // must show it again.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.grid_view_item_watch_icon).getVisibility());
        adapter.getView(1, v, new GridView(a));
        assertEquals(View.VISIBLE, v.findViewById(R.id.grid_view_item_watch_icon).getVisibility());
    }

    /** Failed requests, an upload answered with another status than 200 or with an error page, still open the home. */
    @Test
    public void failedRequestsStillOpenTheHomeWhoseFailureViewReloads() throws Exception {
        server.stop();
        MainActivity main;
        try {
            main = openHome();
        } finally {
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
        assertEquals("网络请求失败,请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_load_fail).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.scrollView).getVisibility());
        main.findViewById(R.id.linear_btn_3).performClick();   // the forecast tab before any list has loaded

        main.findViewById(R.id.main_reload).performClick();
        waitFor(() -> main.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.main_load_fail).getVisibility());
        assertEquals(4, seen(main, R.id.grid_end_item_title));
        // Two bad upload answers in turn: a JSON body with status 500, then an HTML page. After
        // each, the splash must still finish and start the home.
        for (String answer : new String[]{"{\"status\":500,\"msg\":\"error\",\"data\":false}", "<html>error</html>"}) {
            answering(answer, () -> {
                SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                waitFor(splash::isFinishing);
            });
            assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shortTokenIsFetchedAtMostThreeTimesThenTheDeviceIsUploadedWithIt() {
        Constants.BASE_API = "http://127.0.0.1:" + server.port() + "/down";   // the push API answers no MID
        shadowOf(Looper.getMainLooper()).idle();   // the app's start has registered Umeng, before the did
        Robolectric.buildActivity(SplashActivity.class).setup();
        String uuid = SPUtils.getString(RuntimeEnvironment.getApplication(), "uuid");
        waitFor(() -> !from("upload", uuid).isEmpty());
        // three attempts, each posting the device for setDid and once more for getToken
        assertEquals(6, server.received("/down/api/report").stream().filter(r -> uuid.equals(r.getString("did"))).count());
        // No MID came back from any attempt, so the device is uploaded with an empty mongo_id, and
        // the home still loads.
        assertEquals("", from("upload", uuid).get(0).getString("mongo_id"));
        MainActivity main = next(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.main_load_fail).getVisibility());
        assertEquals(5, seen(main, R.id.gridview_item_title));
    }

    @Test
    public void forecastsAreGroupedByDayUnderTheirDateHeader() {
        MainActivity main = openHome();
        // The forecasts the splash passed to the home, in the order the home received them.
        List<RoomInfo> rooms = ((LiveAllInfo) main.getIntent().getBundleExtra("bundle").getSerializable("bean")).getData().getForecast();
        List<String> days = new ArrayList<>(), titles = new ArrayList<>();
        for (RoomInfo r : rooms) {
            // A day is added only when a room's header differs from the last one. For example,
            // rooms for today, today and tomorrow give two days.
            if (days.isEmpty() || !days.get(days.size() - 1).equals(header(r.getLive_date_forecast()))) days.add(header(r.getLive_date_forecast()));
            // Each title carries its band index, for example 0 and then the title, so the
            // comparison below also proves which band shows each room.
            titles.add(days.size() - 1 + " " + r.getLive_title());
        }
        assertTrue(days.size() >= 4);
        RecyclerView outer = main.findViewById(R.id.list_view_scroll_pre);
        List<String> shownDays = new ArrayList<>(), shownTitles = new ArrayList<>();
        for (int i = 0; i < outer.getChildCount(); i++) {
            shownDays.add(texts(outer.getChildAt(i), R.id.text_prelivebroadcast_time_title).get(0).getText().toString());
            for (TextView t : texts(outer.getChildAt(i), R.id.pre_detail_title)) shownTitles.add(i + " " + t.getText());
        }
        assertEquals(days, shownDays);
        assertEquals(titles, shownTitles);

        // scrolling through the forecasts shows each band's day in the sticky header
        ScrollView scroll = main.findViewById(R.id.scrollView);
        Set<String> sticky = new LinkedHashSet<>();
        // The scroll moves in 20 px steps over the whole column, collecting the sticky header's
        // text whenever main_linear is visible.
        for (int y = 0; y <= scroll.getChildAt(0).getHeight(); y += 20) {
            scroll.scrollTo(0, y);
            if (main.findViewById(R.id.main_linear).getVisibility() == View.VISIBLE) sticky.add(((TextView) main.findViewById(R.id.pre_main_time)).getText().toString());
        }
        // The first sticky day is the first band's day, and every sticky text is one of the bands'
        // days.
        assertEquals(days.get(0), sticky.iterator().next());
        assertTrue(days.containsAll(sticky));
        assertEquals(days.size(), seen(main, R.id.text_prelivebroadcast_time_title));
    }

    /** 今天, 明天, else the date. */
    private static String header(long seconds) {
        // Whole days are compared as yyyyMMdd strings in the default time zone, so any time on the
        // same day as now gives 今天.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        // Multiplied by 1000 because Date takes milliseconds while the forecast gives seconds.
        String d = day.format(new Date(seconds * 1000));
        if (d.equals(day.format(c.getTime()))) return "今天";
        // Adding one to DAY_OF_MONTH rolls past a month's end into the next month, so tomorrow is
        // found even on the last day.
        c.add(Calendar.DAY_OF_MONTH, 1);
        if (d.equals(day.format(c.getTime()))) return "明天";
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
