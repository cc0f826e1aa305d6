/*
 * Follows a push notification click through the app under Robolectric. A click intent carrying a
 * push payload opens PushMessageActivity, which starts the splash; the splash starts the home
 * once, and the home then opens the detail of the room named in the payload. Each screen is built
 * from the intent the screen before it started, and the test checks what each one shows along the
 * way.
 */
package com.solnevik.LiveTrailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solnevik.LiveTrailer.activity.MaiDetailActivity;
import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.activity.PushMessageActivity;
import com.solnevik.LiveTrailer.activity.SplashActivity;
import com.solnevik.push.base.BasePushActivity;
import com.solnevik.push.umeng.UmengMessageParseImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** A push notification click opens that room: message -> splash -> home -> detail. */
public class PushClickTest extends AppTest {

    @Test
    public void clickOnAForecastPushOpensOneHomeWithListsAndThenThatRoom() throws Exception {
        // the parser list is static and each test's application start adds its channel's parser once more: keep one
        Field parsers = BasePushActivity.class.getDeclaredField("parserList");
        parsers.setAccessible(true);
        parsers.set(null, null);
        // This single parser reads the umeng_payload extra put on the click intent below.
        BasePushActivity.addMsgParser(new UmengMessageParseImpl());

        // The payload's live_id selects the room, and its title is checked later on the detail
        // screen.
        Intent click = new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class)
                .putExtra("umeng_payload", "{\"live_id\":1009,\"live_flag\":2,\"live_title\":\"早市探店：十块钱的早餐\"}");
        Robolectric.buildActivity(PushMessageActivity.class, click).setup();
        SplashActivity splash = next(SplashActivity.class);
        // The message screen hands the splash an intent with extra tag 99.
        assertEquals(99, splash.getIntent().getIntExtra("tag", 0));

        waitFor(splash::isFinishing);   // after the live list answered
        // Taking one started activity and then finding the queue empty proves the splash started
        // exactly one activity.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());   // the home starts once
        // The home is built from the captured intent so that it gets the push data the splash
        // passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Four items in this grid show that the home's lists loaded before the detail opened.
        assertEquals(4, ((GridView) main.findViewById(R.id.list_view_scroll_end)).getCount());
        MaiDetailActivity detail = next(MaiDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.scrollView_mai_detail).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) detail.findViewById(R.id.text_mai_detail_title)).getText().toString().startsWith("早市探店：十块钱的早餐"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mai_pre_preview).getVisibility());   // the forecast's book button
    }
}
