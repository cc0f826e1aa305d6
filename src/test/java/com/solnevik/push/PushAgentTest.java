/*
 * Tests PushAgent against the test server. The setters for device id, user id and the push switch
 * each report the device to /api/report, and getToken turns the mid the server returns into a
 * token stored for later calls. The tag calls read and change the remote tag set. Every
 * asynchronous call becomes a plain value through await, and reports() is the server's record of
 * device uploads. Two tests point Constants.BASE_API at an offline path to make an upload fail,
 * which shows that a failed report is sent again and that tag calls answer with error states.
 */
package com.solnevik.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.push.base.PushPrefs;
import com.solnevik.push.sdk.Constants;
import com.solnevik.push.sdk.PushAgent;
import com.solnevik.push.sdk.TagApi.TagResult;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class PushAgentTest extends PushTestBase {

    @Test
    public void settersReportTheDeviceAndTheReturnedMidBecomesTheToken() {
        Application app = app();
        // Each setter's callback answers true once its report has gone through.
        assertTrue(PushTestBase.<Boolean>await(cb -> PushAgent.setDid(app, "did-20", cb)));
        assertTrue(PushTestBase.<Boolean>await(cb -> PushAgent.setUserId(app, "user-20", cb)));
        assertTrue(PushTestBase.<Boolean>await(cb -> PushAgent.setPushEnabled(app, false, cb)));
        String token = await(cb -> PushAgent.getToken(app, cb));
        // The latest report carries every value set so far, with the package name as bd and the
        // token as id.
        JSONObject last = reports().get(reports().size() - 1);
        assertEquals(Arrays.asList("did-20", "user-20", false, app.getPackageName(), token),
                Arrays.asList(last.get("did"), last.get("userid"), last.get("enabled"), last.get("bd"), last.get("id")));
        Intent reg = null;
        // The last PUSH_REG broadcast for this package is kept; it must carry the same token under
        // solnevik_token.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ((app.getPackageName() + ".PUSH_REG").equals(i.getAction())) reg = i;
        assertEquals(token, reg.getStringExtra("solnevik_token"));
    }

    @Test
    public void getTokenReportsOnceThenAnswersFromTheStore() {
        int before = reports().size();
        String token = await(cb -> PushAgent.getToken(app(), cb));
        // The first call sends a report, and the token it gives starts with M.
        assertTrue(reports().size() > before && token.startsWith("M"));
        String[] stored = new String[1];
        // This is a plain lambda with no wait, and the assert on the next line passes, so the
        // second answer comes back at once from the store without a new request.
        PushAgent.getToken(app(), t -> stored[0] = t);
        assertEquals(token, stored[0]);
    }

    @Test
    public void switchStateAndDeviceInfoFollowTheSetterBeforeTheUpload() {
        Application app = app();
        PushAgent.onAppStart(app);
        assertTrue(PushTestBase.<Boolean>await(cb -> PushAgent.setPushEnabled(app, true, cb)));
        assertTrue(PushAgent.isPushEnabled(app));
        // No callback is passed, yet isPushEnabled and getDeviceInfo already read false before the
        // upload; the wait then checks that the upload with false arrives.
        PushAgent.setPushEnabled(app, false, null);
        assertFalse(PushAgent.isPushEnabled(app));
        assertTrue(PushAgent.getDeviceInfo(app).toJSONString().contains("\"enabled\":false"));
        waitFor(() -> Boolean.FALSE.equals(reports().get(reports().size() - 1).get("enabled")));
    }

    @Test
    public void mergeAddsToAndRemoveTakesFromTheRemoteTags() {
        // updateTags replaces the remote set with a and b, and state 1 is what this successful
        // call answers.
        assertEquals(1, PushTestBase.<TagResult>await(cb -> PushAgent.updateTags(app(), Arrays.asList("a", "b"), cb)).state);
        // Merging {b,c} into {a,b} gives {a,b,c}. Removing {a,b,x} then leaves {c}, with the
        // absent x ignored, and getTags reads {c} back.
        assertEquals(Set.of("a", "b", "c"), PushTestBase.<TagResult>await(cb -> PushAgent.mergeTags(app(), Arrays.asList("b", "c"), cb)).tags);
        assertEquals(Set.of("c"), PushTestBase.<TagResult>await(cb -> PushAgent.removeTags(app(), Arrays.asList("a", "b", "x"), cb)).tags);
        assertEquals(Set.of("c"), PushTestBase.<TagResult>await(cb -> PushAgent.getTags(app(), cb)).tags);
    }

    @Test
    public void unchangedInfoIsNotSentAgainButInfoWhoseReportFailedIs() {
        Application app = app();
        assertTrue(PushTestBase.<Boolean>await(cb -> PushAgent.setDid(app, "did-a", cb)));
        assertTrue(PushTestBase.<Boolean>await(cb -> PushAgent.setDid(app, "did-a", cb)));
        // Setting did-a twice gives only one report with did-a, because unchanged info is not sent
        // again.
        assertEquals(1, reports().stream().filter(r -> "did-a".equals(r.get("did"))).count());
        String api = Constants.BASE_API;
        // With BASE_API on the offline path, the did-b report fails and the setter answers false.
        // After BASE_API is restored, the same did-b is sent and appears in exactly one report, so
        // a failed report does not count as sent.
        Constants.BASE_API = api + "/offline";
        assertFalse(PushTestBase.<Boolean>await(cb -> PushAgent.setDid(app, "did-b", cb)));
        Constants.BASE_API = api;
        assertTrue(PushTestBase.<Boolean>await(cb -> PushAgent.setDid(app, "did-b", cb)));
        assertEquals(1, reports().stream().filter(r -> "did-b".equals(r.get("did"))).count());
    }

    @Test
    public void tagCallsAnswerTheirErrorStates() {
        Application app = app();
        List<String> tags = Arrays.asList("x");
        // the app's start registered Umeng; once that is reported, a token the push API does not know:
        // the request fails (0), merge and remove fail on the fetch (-100)
        waitFor(() -> !PushPrefs.getString(app, "push_self_token", "").isEmpty());
        // The wait above lets the start-up token be stored first; this then replaces it with a
        // token the server does not know.
        PushPrefs.putString(app, "push_self_token", "M+unknown/1");
        assertEquals(Arrays.asList(0, 0, -100, -100), Arrays.asList(
                PushTestBase.<TagResult>await(cb -> PushAgent.getTags(app, cb)).state,
                PushTestBase.<TagResult>await(cb -> PushAgent.updateTags(app, tags, cb)).state,
                PushTestBase.<TagResult>await(cb -> PushAgent.mergeTags(app, tags, cb)).state,
                PushTestBase.<TagResult>await(cb -> PushAgent.removeTags(app, tags, cb)).state));
        // The gettags request carries the stored token unchanged as mid.
        assertEquals("M+unknown/1", server.received("/api/gettags").get(0).getString("mid"));   // the token as it is
        // no token, and the report that would give one fails: empty token, state -110
        PushPrefs.putString(app, "push_self_token", "");
        Constants.BASE_API += "/offline";
        assertEquals("", PushTestBase.<String>await(cb -> PushAgent.getToken(app, cb)));
        assertEquals(-110, PushTestBase.<TagResult>await(cb -> PushAgent.getTags(app, cb)).state);
        assertEquals(-110, PushTestBase.<TagResult>await(cb -> PushAgent.updateTags(app, tags, cb)).state);
    }
}
