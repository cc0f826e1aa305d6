/*
 * Blocking HTTP client for the tag set the server keeps per server token and app package, called
 * by PushAgent from executor tasks. updateTag posts the whole collection as JSON and getTags reads
 * the set with a GET request. Both accept a response only when HTTP succeeds and its Status is
 * 200, and then return the Tags array the server sent back. Results come wrapped in TagResult:
 * state 1 on success, 0 on any request, status or parsing failure, and -110 when no token was
 * given.
 */
package com.solnevik.push.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagApi {

    static TagResult updateTag(Context context, Collection<String> tags, String token) {
        // No request is sent without a token; PushAgent.getToken delivers an empty string when the
        // device upload failed.
        if (TextUtils.isEmpty(token)) {
            return new TagResult(-110, null);
        }

        String bd = context.getPackageName();

        try {
            JSONArray tagsArray = new JSONArray();
            // A null collection is sent as an empty array.
            if (tags != null) {
                for (String tag : tags)
                    tagsArray.put(tag);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mid", token);
            jsonObject.put("bd", bd);
            jsonObject.put("tags", tagsArray);

            OkHttpClient client = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(Constants.getBaseApi() + "/api/updatetags")
                    .post(RequestBody.create(jsonObject.toString(), MediaType.parse("application/json")))
                    .build();

            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                JSONObject json = new JSONObject(response.body().string());
                // Status is compared as text, so a numeric 200 and the string "200" both pass,
                // because optString turns the number into "200".
                if ("200".equalsIgnoreCase(json.optString("Status"))) {
                    // The returned set is what the server sends back, not the tags that were
                    // submitted; a missing Tags array gives an empty set with state 1.
                    JSONArray tagsJson = json.optJSONArray("Tags");
                    HashSet<String> tagSet = new HashSet<>();
                    if (tagsJson != null)
                        for (int i = 0; i < tagsJson.length(); i++) {
                            tagSet.add(tagsJson.optString(i));
                        }
                    return new TagResult(1, tagSet);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new TagResult(0, null);
    }

    static TagResult getTags(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return new TagResult(-110, null);
        }

        String bd = context.getPackageName();

        OkHttpClient client = new OkHttpClient.Builder().build();

        // The token is URL-encoded before it is placed in the query string.
        Request request = new Request.Builder().url(Constants.getBaseApi() + "/api/gettags?mid=" + Uri.encode(token) + "&bd=" + bd)
                .get()
                .build();
        try {

            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                JSONObject json = new JSONObject(response.body().string());
                if ("200".equalsIgnoreCase(json.optString("Status"))) {
                    JSONArray tagsJson = json.optJSONArray("Tags");
                    HashSet<String> tagSet = new HashSet<>();
                    if (tagsJson != null)
                        for (int i = 0; i < tagsJson.length(); i++) {
                            tagSet.add(tagsJson.optString(i));
                        }
                    return new TagResult(1, tagSet);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new TagResult(0, null);
    }

    public static class TagResult {
        public int state;
        public HashSet<String> tags;

        public TagResult(int state, HashSet<String> tags) {
            this.state = state;
            this.tags = tags;
        }

        /**
         * Only state 1 counts as success; 0, -110 and the -100 that PushAgent uses for a failed
         * read all return false.
         */
        public boolean isSuccess() {
            return state == 1;
        }

        @Override
        public String toString() {
            return "TagResult{" +
                    "state=" + state +
                    ", tags=" + tags +
                    '}';
        }
    }
}
