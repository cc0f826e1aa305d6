/*
 * Drives the author page against the test server: its live card, forecasts and watch-now dialog,
 * then its empty and failure views, reload, back and receiver cleanup. author() opens a page and
 * waits until it has either loaded or failed, so both outcomes share one helper.
 */
package com.solnevik.LiveTrailer;

import static com.solnevik.LiveTrailer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solnevik.LiveTrailer.activity.AuthorDetailActivity;
import com.solnevik.LiveTrailer.activity.MaiDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class AuthorTest extends AppTest {
    @Before
    public void device() {
        newDevice();
    }

    static AuthorDetailActivity author(int poId) {
        AuthorDetailActivity a = open(AuthorDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthorDetailActivity.class).putExtra("po_id", poId));
        // Either layout ends the wait, since some authors are meant to fail.
        waitFor(() -> shown(a, R.id.author_detail_layout) || shown(a, R.id.author_detail_fail));
        return a;
    }

    /** The author page shows the live card and forecasts; watch now opens the room's page, a forecast its detail. */
    @Test
    public void liveCardForecastsAndWatchNow() {
        AuthorDetailActivity a = author(102);
        assertEquals("阿杰打野", text(a, R.id.author_detail_name));
        assertEquals("国服打野上分，今晚冲百星", text(a, R.id.pre_detail_title));
        RecyclerView forecasts = a.findViewById(R.id.author_detail_for_recyclerview);
        assertEquals(1, forecasts.getAdapter().getItemCount());

        // Watch now asks first in a dialog; confirming starts an intent whose data is the room's
        // address.
        a.findViewById(R.id.pre_detail_yy_text).performClick();
        dialogClick(R.id.alert_go_bt_yes);
        Intent go = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.huya.example/660102"), go.getData());

        // The list has no item views until it is measured and laid out, so there is no child to
        // click before this.
        forecasts.measure(0, 0);
        forecasts.layout(0, 0, 1000, 1000);
        forecasts.getChildAt(0).performClick();
        MaiDetailActivity d = next(MaiDetailActivity.class);
        waitFor(() -> shown(d, R.id.scrollView_mai_detail));
        assertTrue(shown(d, R.id.mai_pre_preview));
    }

    /** How many author pages' receivers of follow changes are registered. */
    static long followReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof AuthorDetailActivity.MyBroadcast).count();
    }

    /**
     * Nothing live or coming: the empty view; an unknown author or an error page: the failure view, whose reload asks
     * again (its receiver still registered once) and whose back leaves without a result, ignoring follow changes and
     * unregistering at the end; a detail that failed to load comes back without changing the page.
     */
    @Test
    public void emptyAndFailureViews() throws Exception {
        AuthorDetailActivity none = author(106);
        assertTrue(shown(none, R.id.author_detail_empty));
        assertEquals(View.GONE, none.findViewById(R.id.author_live_layout).getVisibility());

        // Built through a controller so the test can later pause, stop and destroy this page and
        // count its receiver going away; 999 is an author the server does not know.
        ActivityController<AuthorDetailActivity> c = Robolectric.buildActivity(AuthorDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthorDetailActivity.class).putExtra("po_id", 999)).setup();
        AuthorDetailActivity bad = c.get();
        waitFor(() -> shown(bad, R.id.author_detail_fail));
        // Counts requests and receivers before the reload, so the wait can tell a new request
        // arrived and the reload registered nothing new.
        int asked = server.received("getPersonLives").size();
        long receivers = followReceivers();
        bad.findViewById(R.id.mai_reload).performClick();
        waitFor(() -> server.received("getPersonLives").size() > asked && shown(bad, R.id.author_detail_fail));
        assertEquals(receivers, followReceivers());
        // A follow change for this author; waitFor(() -> true) only idles the main looper once so
        // the receiver gets to run.
        bad.sendBroadcast(new Intent("com.solnevik.searchuser").putExtra("po_id", 999).putExtra("appoint", 1));
        waitFor(() -> true);
        // Both back paths must finish the page, and neither sets a result, so it stays
        // RESULT_CANCELED.
        bad.onBackPressed();
        bad.findViewById(R.id.btn_author_back).performClick();
        assertTrue(bad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bad).getResultCode());
        c.pause().stop().destroy();
        // Destroying the page unregisters exactly its one receiver.
        assertEquals(receivers - 1, followReceivers());
        // A body that is not JSON, even with status 200, must also lead to the failure view.
        answering("<html>error</html>", () -> assertTrue(shown(author(102), R.id.author_detail_fail)));

        AuthorDetailActivity a = author(102);
        String follow = text(a, R.id.search_author_subscription);
        a.findViewById(R.id.pre_detail_layout).performClick();
        // The server is stopped before the detail opens, so its load fails; finally restarts it so
        // later tests have a server again.
        server.stop();
        MaiDetailActivity d;
        try {
            d = next(MaiDetailActivity.class);
            waitFor(() -> shown(d, R.id.mai_load_fail));
        } finally {
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
        d.onBackPressed();
        // The detail's result is handed back by hand; the follow text must come back unchanged.
        shadowOf(a).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals(follow, text(a, R.id.search_author_subscription));
    }
}
