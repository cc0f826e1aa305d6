/*
 * Tests how the online config agent loads its preloaded values and updates them from AppTest's
 * stub server. Before each test, reflection resets the agent singleton and its static cache, the
 * bundled preload.json is loaded again, and the test waits until the preloaded share-tag value can
 * be read. The tests then start updates and check three things: how many requests reached the
 * config endpoint, the "lastupdate" marker each one sent, and the values the agent returns
 * afterwards. settle() polls the agent's private isUpdating flag so one update has ended before
 * the next one starts or an assertion runs.
 */
package com.solnevik.LiveTrailer;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.activity.SplashActivity;
import com.solnevik.LiveTrailer.utils.OnlineConfigAgent;
import com.solnevik.LiveTrailer.utils.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

public class OnlineConfigTest extends AppTest {
    /**
     * server.received(CFG) lists the request bodies recorded on this endpoint, and the tests read
     * its final entry as the most recent request.
     */
    static final String CFG = "/api/getallconfig.ashx";
    Application app;
    OnlineConfigAgent agent;
    /**
     * Decoded ShareTagUrl from assets/preload.json, which is the value the agent must report
     * before any server update replaces it.
     */
    String preloaded;

    /**
     * Opens a private field of OnlineConfigAgent; for the static fields used here, callers pass
     * null as the instance.
     */
    static Field field(String name) throws Exception {
        Field f = OnlineConfigAgent.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The agent is a process singleton: each test starts from a fresh one, preloaded as TrailerApp does. */
    @Before
    public void freshAgent() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instance makes getInstance() build a new agent, and the static cache
        // is emptied too, or values from an earlier test would survive.
        field("sAgentInstance").set(null, null);
        ((Map<?, ?>) field("sConfigCache").get(null)).clear();
        agent = OnlineConfigAgent.getInstance();
        agent.loadPreloadConfig(app, null);
        try (InputStream in = app.getAssets().open("preload.json")) {
            // The asset stores its values Base64-encoded, so the expected value is decoded with
            // the app's own Util before it is compared.
            preloaded = Util.base64Decode(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("ShareTagUrl"));
        }
        // The test starts only once the agent reports the preloaded value, so no test can run
        // against an empty agent.
        waitFor(() -> preloaded.equals(agent.getConfigParams("ShareTagUrl", null)));
    }

    void settle() {
        waitFor(() -> {
            // Reflection throws checked exceptions, which the waitFor lambda cannot throw, so they
            // are rethrown unchecked.
            try { return !field("isUpdating").getBoolean(agent); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    static JSONObject last() {
        List<JSONObject> r = server.received(CFG);
        return r.get(r.size() - 1);
    }

    @Test
    public void homeUpdatesThePreloadedConfigFromTheServer() {
        // Counts are compared with the number recorded before the step, not with zero, because the
        // shared server keeps requests from earlier steps.
        int before = server.received(CFG).size();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(MainActivity.class);
        waitFor(() -> "https://live.example/share/#/tag?tag_id=".equals(agent.getConfigParams("ShareTagUrl", null)));
        // Exactly one config request is sent for the whole path from splash to home.
        assertEquals(before + 1, server.received(CFG).size());
        assertEquals("", last().getString("lastupdate"));   // first request of this app version: all values
        assertEquals("https://live.example/share/#/?live_id=", agent.getConfigParams(app, "ShareURL"));
        // A key the agent does not know returns the caller's default.
        assertEquals("def", agent.getConfigParams("NoSuchKey", "def"));
    }

    @Test
    public void updatesAtMostEveryTenMinutesPerAppVersion() throws Exception {
        int before = server.received(CFG).size();
        agent.updateOnlineConfig(app);
        waitFor(() -> server.received(CFG).size() == before + 1);
        settle();
        agent.updateOnlineConfig(app);   // within ten minutes: no request
        settle();
        // The pause gives a request that should not have been sent time to reach the server before
        // the count is checked.
        Thread.sleep(300);
        assertEquals(before + 1, server.received(CFG).size());
        SharedPreferences sp = app.getSharedPreferences("app_config_sp", Context.MODE_PRIVATE);
        // Moving the stored time of the last request back by 660000 ms makes eleven minutes appear
        // to have passed, which crosses the ten-minute throttle without waiting.
        sp.edit().putLong("online_lastrequest", sp.getLong("online_lastrequest", 0) - Duration.ofMinutes(11).toMillis()).apply();   // eleven minutes later
        agent.updateOnlineConfig(app);
        waitFor(() -> server.received(CFG).size() == before + 2);
        assertEquals("2", last().getString("lastupdate"));   // the marker of the last update
        settle();
        Field ver = field("CFG_APP_VER");
        Object old = ver.get(null);
        try {
            // Changing the static CFG_APP_VER makes the agent treat the app as a new version; the
            // finally block restores it so later tests in the same JVM see the real one.
            ver.set(null, "1000001");   // another app version: not throttled, everything again
            agent.updateOnlineConfig(app);
            waitFor(() -> server.received(CFG).size() == before + 3);
            assertEquals("", last().getString("lastupdate"));
            settle();
        } finally {
            ver.set(null, old);
        }
    }

    @Test
    public void answerWithoutStatusOneChangesNothingAndDoesNotThrottle() throws Exception {
        // The shared stub is stopped so that this handler can bind the same port the app calls.
        server.stop();
        AtomicInteger asked = new AtomicInteger();
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubServer.DEFAULT_PORT), 0);
        String value = Base64.getEncoder().encodeToString("https://other.example/".getBytes(StandardCharsets.UTF_8));
        other.createContext("/", ex -> {
            asked.incrementAndGet();
            // The answer has status 0 and carries a different ShareTagUrl, Base64-encoded like
            // real values.
            byte[] b = ("{\"status\":0,\"r\":9,\"msg\":{\"ShareTagUrl\":\"" + value + "\"}}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        other.start();
        try {
            agent.updateOnlineConfig(app);
            waitFor(() -> asked.get() == 1);
            settle();
            // Because the answer's status was not 1, the preloaded value is kept.
            assertEquals(preloaded, agent.getConfigParams("ShareTagUrl", null));
            // A second update sends a request at once, which shows that a rejected answer does not
            // start the ten-minute throttle.
            agent.updateOnlineConfig(app);
            waitFor(() -> asked.get() == 2);
            settle();
        } finally {
            other.stop(0);
            // Restarts the shared stub so that later tests find it on its usual port.
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
    }
}
