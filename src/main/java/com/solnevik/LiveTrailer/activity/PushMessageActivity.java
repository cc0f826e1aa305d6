package com.solnevik.LiveTrailer.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.push.base.BasePushActivity;

import org.json.JSONObject;

/**
 * Opened by a push notification click. The message is the room; the splash screen carries it
 * ("tag" 99 with the room as "bean") through the home page to the room's detail.
 */
public class PushMessageActivity extends BasePushActivity {

    @Override
    protected void onMessage(JSONObject msg) {
        RoomInfo roomInfo = new Gson().fromJson(msg.toString(), RoomInfo.class);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("tag", 99);
        intent.putExtra("bean", roomInfo);
        startActivity(intent);
        finish();
    }
}
