/*
 * Books, cancels and follows links from the rows of the home lists. Each row is found by its shown
 * title, and each test checks the label, dialog and toast, and the appointNextOperate requests the
 * stub server recorded for this device. A booking goes through a confirm dialog; once booked, the
 * same button opens the detail, where a cancel reaches the list after the detail closes. Two tests
 * drive a single adapter to check recycled rows. One test checks that a room opens in an installed
 * app or else in the browser.
 */
package com.solnevik.LiveTrailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.LiveTrailer.activity.MaiDetailActivity;
import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.adapter.EndLiveBroadcastAdapter;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The home lists: remind me next time, go to a live room, book and cancel a forecast. */
public class HomeBookingTest extends HomeAppTest {

    /**
     * The server is shared across tests, so only requests carrying this run's uuid as device_id
     * are counted, in the order they arrived.
     */
    private static List<JSONObject> bookings(String uuid) {
        return server.received("appointNextOperate").stream().filter(r -> uuid.equals(r.getString("device_id"))).collect(Collectors.toList());
    }

    private static View home(MainActivity main) {
        return main.getWindow().getDecorView();
    }

    @Test
    public void remindMeNextTimeOnAnEndedRoomBooksItAndRestylesTheRow() {
        MainActivity main = openHome();
        String uuid = SPUtils.getString(main, "uuid");
        String[][] rooms = {{"街边小馆挑战一百元吃饱", "胖哥探店", "1006"}, {"午夜电台：聊聊老歌", "夜猫子电台", "1005"}};   // rows 0 and 1
        for (int i = 0; i < rooms.length; i++) {
            TextView remind = row(home(main), R.id.grid_end_item_title, rooms[i][0], R.id.grid_end_item_yy).findViewById(R.id.grid_end_item_yy);
            assertEquals("下次提醒", remind.getText().toString());
            remind.performClick();
            assertEquals(rooms[i][1] + "直播时，您将收到我们的提醒。", ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString());
            dialog().findViewById(R.id.tv_confirmPermission).performClick();
            // A final copy for the lambda: after the i-th booking exactly i + 1 requests must
            // exist, for example 2 after the second row.
            int n = i + 1;
            waitFor(() -> bookings(uuid).size() == n && "预约成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(rooms[i][2], bookings(uuid).get(i).getString("live_id"));
            assertEquals("true", bookings(uuid).get(i).getString("operate_flag"));
            assertEquals("已预约", remind.getText().toString());   // restyled by MyReceiver
            assertFalse(dialog().isShowing());
            // Cleared so the next row's wait needs a fresh success toast, not the one already
            // shown.
            ShadowToast.reset();
        }
    }

    /** A row view recycled for a later position is restyled for that position only. */
    @Test
    public void remindRestylesTheRowNowShowingThatPosition() {
        ArrayList<RoomInfo> rooms = new ArrayList<>();
        for (int i = 0; i < 6; i++) rooms.add(new RoomInfo());
        Activity a = Screens.host();
        EndLiveBroadcastAdapter adapter = new EndLiveBroadcastAdapter(a, rooms, null);
        GridView grid = new GridView(a);
        View v = adapter.getView(0, null, grid);
        adapter.getView(5, v, grid);   // scrolled: row 0's view now shows row 5
        TextView remind = v.findViewById(R.id.grid_end_item_yy);
        // Position 0's update must leave this view alone because it now shows position 5. Only the
        // broadcast for 5 restyles it as booked.
        EndLiveBroadcastAdapter.receiveBroadcast(0);
        assertEquals("下次提醒", remind.getText().toString());
        EndLiveBroadcastAdapter.receiveBroadcast(5);
        assertEquals("已预约", remind.getText().toString());
    }

    @Test
    public void goToALiveRoomOpensThePlatformAppWhenInstalledElseTheBrowser() {
        MainActivity main = openHome();
        row(home(main), R.id.gridview_item_title, "国服打野上分，今晚冲百星", R.id.grid_view_item_go).findViewById(R.id.grid_view_item_go).performClick();
        assertEquals("确认前往直播间？", ((TextView) dialog().findViewById(R.id.alert_title_text)).getText().toString());
        dialog().findViewById(R.id.alert_title_go).performClick();
        // With no matching app installed, confirming starts a VIEW intent on the room's web
        // address.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.huya.example/660102", browser.getDataString());

        // Installing a package by that name in the shadow package manager makes the next room open
        // in that app, through its own scheme and the BROWSABLE category.
        PackageInfo douyu = new PackageInfo();
        douyu.packageName = "air.tv.douyu.android";
        shadowOf(main.getPackageManager()).installPackage(douyu);
        row(home(main), R.id.gridview_item_title, "职业联赛复盘：下路对线细节", R.id.grid_view_item_go).findViewById(R.id.grid_view_item_go).performClick();
        dialog().findViewById(R.id.alert_title_go).performClick();
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("air.tv.douyu.android", app.getPackage());
        assertEquals("douyutvtest://room/880103", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void bookAForecastFromTheListThenCancelItThroughItsDetail() {
        MainActivity main = openHome();
        String uuid = SPUtils.getString(main, "uuid");
        TextView book = row(home(main), R.id.pre_detail_title, "粉丝车队开黑夜", R.id.pre_detail_yy_text).findViewById(R.id.pre_detail_yy_text);
        book.performClick();
        assertEquals("确认预约，到时您将收到提醒", ((TextView) dialog().findViewById(R.id.alert_content)).getText().toString());
        dialog().findViewById(R.id.certain_btn).performClick();
        waitFor(() -> "已预约".equals(book.getText().toString()));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1008", bookings(uuid).get(0).getString("live_id"));
        assertEquals("true", bookings(uuid).get(0).getString("operate_flag"));

        // a booked room opens its detail, where it is cancelled
        book.performClick();
        // Once the row is booked, the same click starts the detail instead of the confirm dialog.
        // The detail is built from that intent with a controller.
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MaiDetailActivity> c = Robolectric.buildActivity(MaiDetailActivity.class, detailIntent).setup();
        MaiDetailActivity detail = c.get();
        waitFor(() -> detail.findViewById(R.id.mai_pre_dispreview).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.mai_pre_dispreview).performClick();
        dialog().findViewById(R.id.dialog_cancel).performClick();   // labelled 确定 in the cancel dialog
        // Two requests for this device: the booking, then the cancel with operate_flag false.
        waitFor(() -> bookings(uuid).size() == 2);
        assertEquals("false", bookings(uuid).get(1).getString("operate_flag"));
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.onBackPressed();
        // Closing the detail and idling the main looper lets the home apply the cancel. The row is
        // then found again by its title and shows the bookable label.
        c.pause().stop().destroy();
        idle();
        TextView again = row(home(main), R.id.pre_detail_title, "粉丝车队开黑夜", R.id.pre_detail_yy_text).findViewById(R.id.pre_detail_yy_text);
        assertEquals("一键预约", again.getText().toString());
    }

    /** A booking that fails, from the text or from the icon, leaves the forecast bookable. */
    @Test
    public void aFailedBookingLeavesTheForecastBookable() throws Exception {
        MainActivity main = openHome();
        View row = row(home(main), R.id.pre_detail_title, "粉丝车队开黑夜", R.id.pre_detail_yy_text);
        failing(() -> {
            // Both the text and the icon of the row are tried under an error status, each
            // expecting its own failure toast.
            for (int id : new int[]{R.id.pre_detail_yy_text, R.id.pre_detail_yy_btn}) {
                ShadowToast.reset();
                row.findViewById(id).performClick();
                dialog().findViewById(R.id.certain_btn).performClick();
                waitFor(() -> "预约失败".equals(ShadowToast.getTextOfLatestToast()));
            }
        });
        assertEquals("一键预约", ((TextView) row.findViewById(R.id.pre_detail_yy_text)).getText().toString());
        row.findViewById(R.id.pre_detail_yy_text).performClick();   // the confirm dialog again, not the detail
        assertTrue(dialog().isShowing());
        // The click opened the dialog and started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bookingNeedsTheNoticeSettingAndSystemNotifications() {
        MainActivity main = openHome();
        String uuid = SPUtils.getString(main, "uuid");
        main.findViewById(R.id.linear_btn_menu).performClick();
        main.findViewById(R.id.setting_notice_btn).performClick();   // on by default: now off
        main.findViewById(R.id.setting_back).performClick();
        text(home(main), R.id.pre_detail_yy_text, "一键预约").performClick();
        assertEquals("请在设置里面打开提醒通知", ShadowToast.getTextOfLatestToast());

        // With the notice setting back on but system notifications off, the confirm in the
        // permission dialog requests POST_NOTIFICATIONS rather than booking.
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        text(home(main), R.id.pre_detail_yy_text, "一键预约").performClick();
        assertEquals("预约提醒需要开启系统通知，是否开启权限？", ((TextView) dialog().findViewById(R.id.alert_content)).getText().toString());
        dialog().findViewById(R.id.certain_btn).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // None of the refused attempts sent a booking.
        assertTrue(bookings(uuid).isEmpty());
    }
}
