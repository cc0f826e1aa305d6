/*
 * Drives the app's settings page under Robolectric. Each test starts at the splash screen, reaches
 * the main screen and taps its menu button. It then checks the push switch, the section-order
 * switch, sending feedback and the privacy page through their views, toasts and the requests the
 * test server recorded. A test calls home() again when it needs a new main screen, to see what
 * that screen reads from the saved settings.
 */
package com.solnevik.LiveTrailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.activity.SplashActivity;
import com.solnevik.LiveTrailer.activity.SuggestionActivity;
import com.solnevik.LiveTrailer.view.PrivaceWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings page (the home's first page), feedback and the privacy terms. */
public class SettingsTest extends AppTest {
    /**
     * Every call builds a new splash activity and returns the main screen opened after it, so a
     * second call shows saved state rather than the views of the earlier screen.
     */
    static MainActivity home() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.linear_btn_menu).performClick();   // to the settings page
        return main;
    }

    /**
     * Returns the newest body the endpoint received, or an empty JSONObject when none has arrived
     * yet. A fastjson getBoolean or getString on the empty object gives null, so a polling
     * condition stays false instead of throwing.
     */
    static JSONObject last(String endpoint) {
        List<JSONObject> r = server.received(endpoint);
        return r.isEmpty() ? new JSONObject() : r.get(r.size() - 1);
    }

    @Test
    public void notificationSwitchSetsPushEnabledThroughThePushApi() {
        MainActivity main = home();
        Switch notice = main.findViewById(R.id.setting_notice_btn);
        // The switch starts checked, so one click turns push off.
        assertTrue(notice.isChecked());
        notice.performClick();
        // The report with enabled false and the success toast both come before a new home screen
        // is built, so the switch state read there comes from the saved value.
        waitFor(() -> Boolean.FALSE.equals(last("/api/report").getBoolean("enabled")));
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home().<Switch>findViewById(R.id.setting_notice_btn).isChecked());
    }

    @Test
    public void showLiveFirstSwitchDecidesTheSectionTheNextHomeOpensOn() {
        home().findViewById(R.id.setting_show_btn).performClick();   // on (the default) -> off
        MainActivity forecastFirst = home();
        // With live-first off, the new home screen opens on the section whose bar is linear_bar_3.
        waitFor(() -> forecastFirst.findViewById(R.id.linear_bar_3).getVisibility() == View.VISIBLE);
        Switch show = forecastFirst.findViewById(R.id.setting_show_btn);
        assertFalse(show.isChecked());
        show.performClick();
        assertEquals("下次进入将优先展示正在直播内容", ShadowToast.getTextOfLatestToast());
        MainActivity liveFirst = home();
        waitFor(() -> liveFirst.findViewById(R.id.linear_bar_2).getVisibility() == View.VISIBLE);
        // The other section's bar is invisible rather than gone, so the check compares against
        // INVISIBLE.
        assertEquals(View.INVISIBLE, liveFirst.findViewById(R.id.linear_bar_3).getVisibility());
    }

    @Test
    public void feedbackSendsContactAndText() {
        home().findViewById(R.id.setting_suggestion).performClick();
        SuggestionActivity s = next(SuggestionActivity.class);
        s.<EditText>findViewById(R.id.suggestion_phone).setText("13800000000");
        s.<EditText>findViewById(R.id.suggestion_text).setText("希望多些音乐直播");
        s.findViewById(R.id.suggestion_btn).performClick();
        waitFor(s::isFinishing);
        assertEquals("感谢您的反馈，我们会努力优化！", ShadowToast.getTextOfLatestToast());
        // This endpoint name has no leading path, unlike the push report's; the body carries the
        // contact and the text under these keys.
        JSONObject sent = last("suggest");
        assertEquals("13800000000", sent.getString("suggest_contact"));
        assertEquals("希望多些音乐直播", sent.getString("suggest_view"));
    }

    @Test
    public void emptyFeedbackIsRefusedWithoutARequest() {
        SuggestionActivity s = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // Counting the requests before the click lets the last assert show that no new feedback
        // request was sent, whatever earlier tests recorded.
        int before = server.received("suggest").size();
        s.<EditText>findViewById(R.id.suggestion_phone).setText("13800000000");
        s.findViewById(R.id.suggestion_btn).performClick();
        waitFor(() -> true);
        assertEquals("您还没有输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertEquals(before, server.received("suggest").size());
    }

    @Test
    public void privacyTermsPageShowsTheTermsAndBackCloses() {
        home().findViewById(R.id.setting_private).performClick();
        PrivaceWebView p = next(PrivaceWebView.class);
        // Robolectric's WebView shadow records the last URL loaded, which shows the page loads the
        // privacy file bundled in the assets.
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) p.findViewById(R.id.privace_webview)).getLastLoadedUrl());
        p.findViewById(R.id.privace_back).performClick();
        assertTrue(p.isFinishing());
    }
}
