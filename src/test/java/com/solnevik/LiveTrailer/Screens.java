package com.solnevik.LiveTrailer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.solnevik.LiveTrailer.activity.MaiDetailActivity;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.utils.JumpUtil;
import com.solnevik.LiveTrailer.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;

/** Test helpers for the room, author and tag screens (used by DetailTest, FollowTest, AuthorTest, TagTest, ShareTest). */
final class Screens {
    private Screens() {
    }

    /** A fresh device (own follows and bookings on the stand-in server) with reminders on. */
    static void newDevice() {
        SPUtils.putString(RuntimeEnvironment.getApplication(), "uuid", UUID.randomUUID().toString());
        SPUtils.putBoolean(RuntimeEnvironment.getApplication(), "notice", true);
    }

    /** A plain activity the app's jumps start from. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens a room's detail the way a list does (JumpUtil, with the list's style) and waits for it to load. */
    static MaiDetailActivity openRoom(int liveId, int style) {
        RoomInfo bean = new RoomInfo();
        bean.setLive_id(liveId);
        JumpUtil.JumpToDetail(host(), bean, 5, style);
        MaiDetailActivity d = AppTest.next(MaiDetailActivity.class);
        AppTest.waitFor(() -> shown(d, R.id.scrollView_mai_detail) || shown(d, R.id.mai_load_fail));
        return d;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the latest dialog. */
    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Runs the step while every request is answered with HTTP 500 in place of the stand-in server. */
    static void serverError(Runnable step) throws Exception {
        AppTest.server.stop();
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubServer.DEFAULT_PORT), 0);
        other.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        other.start();
        try {
            step.run();
        } finally {
            other.stop(0);
            AppTest.server = StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    static JSONObject last(String endpoint) {
        List<JSONObject> r = AppTest.server.received(endpoint);
        return r.get(r.size() - 1);
    }
}
