/*
 * Drives the room detail screen through Robolectric against the stub server. Rooms are opened from
 * a list, from the search results, from the home or by a direct jump. Each test then reads the
 * screen's views, toasts and dialogs and the requests the server recorded. Booking a forecast goes
 * through a confirm dialog before the buttons swap, and the result handed back on back carries the
 * changed room. Answers are applied on later turns, so waitFor polls until the expected view state
 * appears.
 */
package com.solnevik.LiveTrailer;

import static com.solnevik.LiveTrailer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solnevik.LiveTrailer.activity.MaiDetailActivity;
import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.activity.SearchActivity;
import com.solnevik.LiveTrailer.activity.TagActivity;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.utils.JumpUtil;
import com.solnevik.LiveTrailer.utils.SPUtils;
import com.solnevik.push.base.PushPrefs;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTest {
    @Before
    public void device() {
        newDevice();
    }

    /**
     * A forecast opened from a list is booked after confirm, with the push token even when it is fetched only then;
     * back hands the booked room to the list.
     */
    @Test
    public void forecastIsBookedAfterConfirmAndBackReturnsIt() {
        MaiDetailActivity d = openRoom(1007, 4);
        assertTrue(text(d, R.id.text_mai_detail_time).endsWith("开播"));
        PushPrefs.putString(d, "push_self_token", "");   // no token yet: getToken reports the device first
        PushPrefs.putString(d, "last_upload_token", "");
        // The preview button only opens the confirm dialog. The request goes out after
        // dialog_confirm, and the swap to mai_pre_dispreview shows that the answer was applied.
        d.findViewById(R.id.mai_pre_preview).performClick();
        dialogClick(R.id.dialog_confirm);
        waitFor(() -> shown(d, R.id.mai_pre_dispreview));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1007", last("appointNextOperate").getString("live_id"));
        assertEquals("true", last("appointNextOperate").getString("operate_flag"));
        // Both stored tokens were blanked, so the mongo_id sent can only be one fetched during
        // this click. It must start with M and equal what was then stored as push_self_token.
        assertTrue(last("appointNextOperate").getString("mongo_id").startsWith("M"));
        assertEquals(PushPrefs.getString(d, "push_self_token", ""), last("appointNextOperate").getString("mongo_id"));
        // Back finishes with RESULT_OK and a bundle holding the room under bean, now with
        // appointNext_flag 1, so the list that opened it can restyle that row.
        d.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        RoomInfo back = (RoomInfo) shadowOf(d).getResultIntent().getBundleExtra("bundle").getSerializable("bean");
        assertEquals(1, back.getAppointNext_flag());
    }

    /** Live and ended forms; the tag link opens that tag's page, the name the author's page. */
    @Test
    public void liveAndEndedFormsAndTagAndAuthorLinks() {
        MaiDetailActivity live = openRoom(1001, 1);
        assertEquals("正在直播", text(live, R.id.text_mai_detail_time));
        assertTrue(shown(live, R.id.mai_live_double));
        TextView title = live.findViewById(R.id.text_mai_detail_title);
        ((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class)[0].onClick(title);
        assertEquals("#王者荣耀#", text(next(TagActivity.class), R.id.mai_tag_text));
        live.findViewById(R.id.text_mai_detail_name).performClick();
        assertEquals(102, shadowOf(live).getNextStartedActivity().getIntExtra("po_id", -1));

        MaiDetailActivity ended = openRoom(1004, 3);
        assertEquals("已结束", text(ended, R.id.text_mai_detail_time));
        assertFalse(shown(ended, R.id.layout_btn));
    }

    /** A booking made in a room opened from the search results shows in the results. */
    @Test
    public void bookingFromSearchResultShowsInResults() {
        SearchActivity search = open(SearchActivity.class, new Intent(host(), SearchActivity.class));
        TextView edit = search.findViewById(R.id.search_edit_text);
        edit.setText("早市");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A one-element array lets the lambda keep the recycler it found. The view is looked up
        // again on each poll until it exists and holds at least one row.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = search.findViewById(R.id.search_content_recycler)) != null && list[0].getChildCount() > 0);
        TextView button = list[0].getChildAt(0).findViewById(R.id.search_content_button);
        assertEquals("一键预约", button.getText().toString());
        list[0].getChildAt(0).performClick();
        MaiDetailActivity d = next(MaiDetailActivity.class);
        waitFor(() -> shown(d, R.id.scrollView_mai_detail));
        d.findViewById(R.id.mai_pre_preview).performClick();
        dialogClick(R.id.dialog_confirm);
        waitFor(() -> shown(d, R.id.mai_pre_dispreview));
        // Robolectric draws no frames, so the list is measured and laid out by hand. Without that
        // pass the row views are not rebound and the button would still show the old label.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1000, 2000);
        assertEquals("已预约", ((TextView) list[0].getChildAt(0).findViewById(R.id.search_content_button)).getText().toString());
    }

    /**
     * A room passed on to the home (as a push click does) opens in the form its live_flag names:
     * 1 ended, 2 forecast, 3 live; the page view is reported under that section's name.
     */
    @Test
    public void detailFormAndReportedSectionChosenByLiveFlag() {
        // Each entry is a room id, its live_flag, and a view only that form shows. For example,
        // {1008, 2, mai_pre_preview} must open as a forecast, and its report tab is sections[2 -
        // 1], the forecast name.
        int[][] rooms = {{1004, 1, R.id.text_mai_detail_time}, {1008, 2, R.id.mai_pre_preview}, {1003, 3, R.id.mai_live_double}};
        String[] sections = {"最近结束", "直播预告", "正在直播"};
        for (int[] r : rooms) {
            RoomInfo bean = new RoomInfo();
            bean.setLive_id(r[0]);
            bean.setLive_flag(r[1]);
            open(MainActivity.class, new Intent(host(), MainActivity.class).putExtra("bean", bean).putExtra("JumpTag", 99));
            MaiDetailActivity d = next(MaiDetailActivity.class);
            waitFor(() -> shown(d, R.id.scrollView_mai_detail));
            assertTrue(shown(d, r[2]));
            assertEquals(r[1] == 1, text(d, R.id.text_mai_detail_time).equals("已结束"));
            // The page view is an XQ.IM report event whose title is a prefix of the shown title
            // and whose tab is the section picked above. It is polled because the report is sent
            // only after the room loads.
            waitFor(() -> server.received("report").stream().anyMatch(e -> e.getString("event").equals("XQ.IM")
                    && text(d, R.id.text_mai_detail_title).startsWith(e.getJSONObject("params").getString("title"))
                    && sections[r[1] - 1].equals(e.getJSONObject("params").getString("tab"))));
        }
    }

    /**
     * Booking needs the "notice" setting (else a toast) and system notifications (else their dialog); cancel asks
     * first; an error page as the answer: "failed, try again".
     */
    @Test
    public void bookingNeedsRemindersAndCancelAsksFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MaiDetailActivity d = openRoom(1009, 4);
        // Counted first so later checks measure only this test's requests, not earlier ones held
        // by the shared server.
        int asked = server.received("appointNextOperate").size();
        SPUtils.putBoolean(app, "notice", false);
        d.findViewById(R.id.mai_pre_preview).performClick();
        assertEquals("请在设置里面打开提醒通知", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        d.findViewById(R.id.mai_pre_preview).performClick();
        assertEquals("预约提醒需要开启系统通知，是否开启权限？", dialogText(R.id.dialog_text));
        // Neither refusal reached the server: the count is still the one taken at the start.
        assertEquals(asked, server.received("appointNextOperate").size());

        shadowOf(nm).setNotificationsEnabled(true);
        SPUtils.putBoolean(app, "notice", true);
        d.findViewById(R.id.mai_pre_preview).performClick();
        dialogClick(R.id.dialog_confirm);
        waitFor(() -> shown(d, R.id.mai_pre_dispreview));
        // In the cancel dialog, dialog_confirm keeps the booking. After it, mai_pre_dispreview is
        // still shown and no request is sent.
        d.findViewById(R.id.mai_pre_dispreview).performClick();
        dialogClick(R.id.dialog_confirm);
        d.findViewById(R.id.mai_pre_dispreview).performClick();
        assertEquals("是否要取消预约，若取消，您可能会错过该直播？", dialogText(R.id.dialog_text));
        // dialog_cancel is what cancels. The count then becomes asked + 2: one request for the
        // booking and one for this cancel, which carries operate_flag false.
        dialogClick(R.id.dialog_cancel);
        waitFor(() -> shown(d, R.id.mai_pre_preview));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(asked + 2, server.received("appointNextOperate").size());
        assertEquals("false", last("appointNextOperate").getString("operate_flag"));
        // An HTML page as the answer must be treated as a failure, leaving the retry toast.
        answering("<html>error</html>", () -> {
            d.findViewById(R.id.mai_pre_preview).performClick();
            dialogClick(R.id.dialog_confirm);
            waitFor(() -> "操作失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /**
     * A room the server does not know: the failure view, whose reload asks again (an error page as the answer: the
     * failure view too); back and close then go cleanly.
     */
    @Test
    public void failedRoomReloadsAndCloses() throws Exception {
        RoomInfo bean = new RoomInfo();
        bean.setLive_id(9999);
        // JumpToDetail only starts an intent. The detail is then built from that intent with a
        // controller, so its lifecycle can be ended by hand below.
        JumpUtil.JumpToDetail(host(), bean, 5, 1);
        ActivityController<MaiDetailActivity> c = Robolectric.buildActivity(MaiDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        MaiDetailActivity d = c.get();
        waitFor(() -> shown(d, R.id.mai_load_fail));
        assertEquals("服务器开了小差", ShadowToast.getTextOfLatestToast());
        int asked = server.received("getLiveInfo").size();
        d.findViewById(R.id.mai_reload).performClick();
        waitFor(() -> server.received("getLiveInfo").size() > asked && shown(d, R.id.mai_load_fail));
        // Cleared so the wait below can only see a toast raised by the HTML answer.
        ShadowToast.reset();
        answering("<html>error</html>", () -> {
            d.findViewById(R.id.mai_reload).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("服务器开了小差", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(d, R.id.mai_load_fail));
        d.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
        // Pausing, stopping and destroying the screen after a failed load must not throw.
        c.pause().stop().destroy();
    }
}
