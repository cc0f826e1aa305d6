/*
 * Tests the search screen end to end under Robolectric against AppTest's stub server. The tests
 * cover hot words, history, searches that match and searches that don't, booking and following
 * from results, offline and error answers, and answers that arrive after the screen is paused or
 * destroyed. Screens are read as the flat list of visible TextView texts that texts() collects,
 * and requests the app sent are read back through server.received(). online() switches the
 * shadowed connectivity state, and AppTest's failing() and answering() wrap blocks in which the
 * server gives error or custom answers.
 */
package com.solnevik.LiveTrailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.activity.SearchActivity;
import com.solnevik.LiveTrailer.activity.SplashActivity;
import com.solnevik.LiveTrailer.adapter.SearchContentAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

public class SearchTest extends AppTest {
    /** The texts of the visible TextViews under v, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // An invisible view is skipped with its whole subtree, so a child that is itself visible
        // but sits under a hidden parent adds nothing.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // The depth-first walk gives layout order: a row with TextViews "a" and "b" yields ["a",
        // "b"].
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static SearchActivity open() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The condition is already true, so this passes through waitFor once as a settling step
        // after setup.
        waitFor(() -> true);
        return a;
    }

    static void search(SearchActivity a, String word) {
        EditText edit = a.findViewById(R.id.search_edit_text);
        edit.setText(word);
        // The keyboard's search action starts the search the way a user's key press does.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> true);
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the shadowed ConnectivityManager report online, and a
        // null active network makes it report offline.
        if (on) shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        else shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Whether the backend's report got the search event for this word: "Y" or "N". */
    static String reportedResult(String word) {
        // A one-element array lets the lambda keep the matched params, because locals captured by
        // a lambda must be effectively final.
        com.alibaba.fastjson.JSONObject[] found = new com.alibaba.fastjson.JSONObject[1];
        // The map with an assignment stores each matching report's params, and count() runs the
        // whole stream, so found[0] ends up holding the last match.
        waitFor(() -> server.received("report").stream().map(r -> r.getJSONObject("params"))
                .filter(p -> p != null && word.equals(p.getString("zbname"))).map(p -> found[0] = p).count() > 0);
        return found[0].getString("result");
    }

    @Test
    public void searchFromHomeShowsUsersAndContent() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next(MainActivity.class);
        // This home button opens the search screen.
        main.findViewById(R.id.linear_btn_menu1).performClick();
        SearchActivity s = next(SearchActivity.class);
        // The hot searches show before any word is typed.
        waitFor(() -> screen(s).containsAll(Arrays.asList("热门搜索", "王者荣耀", "探店")));
        search(s, "路");
        waitFor(() -> screen(s).contains("小鹿在路上"));
        List<String> shown = screen(s);
        assertTrue(shown.containsAll(Arrays.asList(" 主播", " 内容", "徒步川西环线第四天：翻越折多山", "职业联赛复盘：下路对线细节")));
        List<com.alibaba.fastjson.JSONObject> asked = server.received("searchMsg");
        // The typed word is sent in the search_msg field.
        assertEquals("路", asked.get(asked.size() - 1).getString("search_msg"));
        assertEquals("Y", reportedResult("路"));
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsOrBlanksAtMostSixAndDeleteAllEmptiesIt() {
        SearchActivity first = open();
        assertFalse(screen(first).contains("搜索历史"));   // no history: header hidden
        online(false);   // offline searches are kept too
        // Newest first, the nine searches run "", a3, a7, a6, a5, a4, a3, a2, a1. The blank is
        // dropped, the repeated a3 appears once at the front, and the cap of six cuts a1, which
        // leaves a3, a7, a6, a5, a4, a2.
        for (String w : new String[]{"a1", "a2", "a3", "a4", "a5", "a6", "a7", "a3", ""}) search(first, w);
        online(true);
        // A new activity reads the stored history, so the list shows what was kept.
        SearchActivity again = open();
        RecyclerView history = again.findViewById(R.id.search_main_history_view);
        assertEquals(Arrays.asList("a3", "a7", "a6", "a5", "a4", "a2"), texts(history));
        again.findViewById(R.id.search_deleteall).performClick();
        waitFor(() -> texts(history).isEmpty());
        assertFalse(screen(again).contains("搜索历史"));
        // A screen opened after the deletion is empty too, which shows the deletion was stored and
        // not only cleared from view.
        assertTrue(texts(open().findViewById(R.id.search_main_history_view)).isEmpty());
    }

    @Test
    public void nothingMatchingShowsHotUsersAndHotContentWithMoreAndLess() {
        // The controller is kept so the activity can be recreated later.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity s = c.get();
        waitFor(() -> true);
        search(s, "zzz");
        waitFor(() -> screen(s).contains(" 热门主播"));
        RecyclerView users = s.findViewById(R.id.search_author_recycler);
        assertEquals(3, users.getAdapter().getItemCount());
        assertTrue(screen(s).contains(" 热门内容"));
        assertEquals("N", reportedResult("zzz"));
        TextView more = s.findViewById(R.id.search_loadeMore);
        more.performClick();
        // Loading more doubles the hot users from three to six and turns the button into a
        // collapse button; a second click goes back to three.
        assertEquals(6, users.getAdapter().getItemCount());
        assertEquals("点击收起", more.getText().toString());
        more.performClick();
        assertEquals(3, users.getAdapter().getItemCount());

        // a search that matches replaces these pages whole, and the activity can be recreated over it
        search(s, "路");
        waitFor(() -> screen(s).contains("小鹿在路上"));
        // Every fragment with a view must be showing, so no page from the no-result state stays
        // behind hidden.
        for (Fragment f : s.getSupportFragmentManager().getFragments()) assertTrue(f.getView() == null || f.getView().isShown());
        c.recreate();
        // After recreation, the screen shows the hot search header again.
        waitFor(() -> screen(c.get()).contains("热门搜索"));
    }

    /** The booking button of the home's row of the forecast that the search for 早市 finds. */
    static String homeRow(MainActivity main) {
        // Finds the home row by the forecast's title and returns the label of its booking button.
        return ((TextView) HomeAppTest.row(main.getWindow().getDecorView(), R.id.pre_detail_title, "早市探店：十块钱的早餐", R.id.pre_detail_yy_text)
                .findViewById(R.id.pre_detail_yy_text)).getText().toString();
    }

    @Test
    public void aForecastInTheResultsIsBookedAfterConfirmAndTheHomeRowFollows() {
        // A fresh device id means no earlier bookings exist for this device on the server.
        Screens.newDevice();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next(MainActivity.class);
        assertEquals("一键预约", homeRow(main));
        main.findViewById(R.id.linear_btn_menu1).performClick();
        SearchActivity s = next(SearchActivity.class);
        search(s, "早市");
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = s.findViewById(R.id.search_content_recycler)) != null && list[0].getChildCount() > 0);
        list[0].getChildAt(0).findViewById(R.id.search_content_button).performClick();
        // The booking is sent only after the confirm dialog's button is clicked.
        Screens.dialogClick(R.id.alert_go_sure);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        // The booking request carries the forecast's live id.
        assertEquals("1009", Screens.last("appointNextOperate").getString("live_id"));
        // The home row already shows the booking without being reloaded.
        assertEquals("已预约", homeRow(main));
    }

    /** An HTTP error answer to a follow or a booking is a failure that flips nothing; a forecast's holder rebound to a live room shows no start time. */
    @Test
    public void failedFollowAndBookingFlipNothingAndARecycledForecastRowShowsALiveRoom() throws Exception {
        Screens.newDevice();
        SearchActivity s = open();
        search(s, "zzz");
        waitFor(() -> screen(s).contains(" 热门内容"));
        View root = s.getWindow().getDecorView();
        // Finding the buttons by text requires them to start in the not-followed and not-booked
        // state.
        TextView follow = HomeAppTest.text(root, R.id.search_author_subscription, "关注");
        TextView book = HomeAppTest.text(root, R.id.search_content_button, "一键预约");
        failing(() -> {
            follow.performClick();
            waitFor(() -> "操作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            // Resetting the toast keeps the follow's failure toast from satisfying the booking's
            // wait.
            ShadowToast.reset();
            book.performClick();
            Screens.dialogClick(R.id.alert_go_sure);
            waitFor(() -> "操作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals("关注", follow.getText().toString());
        assertEquals("一键预约", book.getText().toString());

        RecyclerView content = s.findViewById(R.id.search_content_recycler);
        SearchContentAdapter adapter = (SearchContentAdapter) content.getAdapter();
        // Binding one holder first to a forecast and then to a live room copies recycling, so the
        // second bind must undo the view state the first one set.
        SearchContentAdapter.ViewHolder h = adapter.onCreateViewHolder(content, 0);
        adapter.onBindViewHolder(h, adapter.getItemCount() - 1);   // the last hot item is a forecast
        adapter.onBindViewHolder(h, 0);                            // the first a live room
        assertEquals("立即观看", h.getClick().getText().toString());
        assertNotEquals(View.VISIBLE, h.getTimeDetail().getVisibility());
    }

    @Test
    public void tappedHotWordIsSearched() {
        SearchActivity s = open();
        RecyclerView hot = s.findViewById(R.id.search_main_hot_view);
        waitFor(() -> texts(hot).contains("吉他"));
        // Text index and child index agree only while each hot item adds exactly one visible text.
        hot.getChildAt(texts(hot).indexOf("吉他")).performClick();
        waitFor(() -> screen(s).contains("木木的吉他"));
        // Tapping a hot word also fills the search box with it.
        assertEquals("吉他", ((EditText) s.findViewById(R.id.search_edit_text)).getText().toString());
    }

    /** Offline: the failure view, whose reload searches again; an error page as the answer: the failure view too. */
    @Test
    public void offlineSearchShowsFailureViewWhoseReloadSearchesAgain() throws Exception {
        failing(() -> {   // an error status for the hot searches leaves their list empty
            SearchActivity down = open();
            long until = System.currentTimeMillis() + 500;
            // The expected result is an empty list, so there is no condition to wait for and a
            // fixed 500 ms is waited out instead.
            waitFor(() -> System.currentTimeMillis() > until);
            assertTrue(texts(down.findViewById(R.id.search_main_hot_view)).isEmpty());
        });
        SearchActivity s = open();
        online(false);
        // Offline, the search shows the reload view and sends no searchMsg request.
        search(s, "打野");
        View reload = s.findViewById(R.id.mai_reload);
        assertNotNull(reload);
        assertTrue(server.received("searchMsg").stream().noneMatch(r -> "打野".equals(r.getString("search_msg"))));
        reload.performClick();   // still offline
        // A reload while still offline only shows the network toast.
        waitFor(() -> "请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        online(true);
        reload.performClick();
        waitFor(() -> screen(s).contains("阿杰打野"));
        // An HTML body where JSON is expected also brings back the failure view.
        answering("<html>error</html>", () -> {
            search(s, "打野");
            waitFor(() -> s.findViewById(R.id.mai_reload) != null);
        });
    }

    /** An answer arriving in the background shows on return; one for a closed screen is dropped, without a toast. */
    @Test
    public void answerAfterTheScreenIsLeft() throws Exception {
        // A real matching answer is fetched from the stub up front so the custom handler below can
        // replay it.
        String found = new String(new URL("http://127.0.0.1:" + server.port() + "/live/searchMsg?search_msg=%E8%B7%AF").openStream().readAllBytes(), "UTF-8");
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        waitFor(() -> true);
        EditText edit = c.get().findViewById(R.id.search_edit_text);
        // The semaphore starts with no permits, so it holds the searchMsg answer until the test
        // releases it, and the lifecycle can change while the request is open.
        Semaphore release = new Semaphore(0);
        List<String> asked = new CopyOnWriteArrayList<>();
        answering(ex -> {
            asked.add(ex.getRequestURI().getPath());
            // Only searchMsg is held; every other path is answered at once.
            if (ex.getRequestURI().getPath().endsWith("searchMsg")) release.acquireUninterruptibly();
            answer(ex, found);
        }, () -> {
            edit.setText("路");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The screen is paused, its state saved and then stopped before the answer arrives, so
            // the answer lands in the background.
            c.pause().saveInstanceState(new Bundle()).stop();
            release.release();
            waitFor(() -> asked.contains("/live/report"));   // sent once the answer is shown
            c.start().resume();
            // After start and resume, the answer that arrived in the background is on screen.
            waitFor(() -> screen(c.get()).contains("小鹿在路上"));

            // The recorded paths are cleared so the checks below see only the second search.
            asked.clear();
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> asked.contains("/live/searchMsg"));
            // The activity is destroyed while its request is still held.
            c.pause().stop().destroy();
            release.release();
            long end = System.currentTimeMillis() + 1000;
            // A fixed second gives any late report or toast time to appear before the checks that
            // they did not.
            waitFor(() -> System.currentTimeMillis() > end);
            assertFalse(asked.contains("/live/report"));
            assertNotEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
        });
    }
}
