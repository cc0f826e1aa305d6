package com.solnevik.push;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.LiveTrailer.AppTest;
import com.solnevik.push.sdk.PushInfoEditor;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Helpers for the push library's tests: answers of its asynchronous calls, and the push API's requests. */
abstract class PushTestBase extends AppTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes the call and waits on the main looper for its callback's result. */
    @SuppressWarnings("unchecked")
    static <T> T await(Consumer<PushInfoEditor.ResultCallback<T>> call) {
        AtomicReference<Object[]> got = new AtomicReference<>();
        call.accept(result -> got.set(new Object[]{result}));
        waitFor(() -> got.get() != null);
        return (T) got.get()[0];
    }

    static List<JSONObject> reports() {
        return server.received("/api/report");
    }

    /** Waits for a device report whose field has this value. */
    static JSONObject reportWith(String field, String value) {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            for (JSONObject r : reports()) if (value.equals(r.getString(field))) found[0] = r;
            return found[0] != null;
        });
        return found[0];
    }
}
