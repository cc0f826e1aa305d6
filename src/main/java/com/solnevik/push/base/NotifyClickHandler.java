/*
 * Turns a launch or new intent into JSON messages. Each registered parser is asked for a string,
 * and empty results are skipped. Non-empty strings are parsed as JSON and posted to the main
 * looper, so onMessage runs there once per successful parser and only after buildMessage has
 * returned.
 */
package com.solnevik.push.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnevik.push.base.utils.KLog;

import org.json.JSONObject;

public abstract class NotifyClickHandler {
    private static final String TAG = "NotifyClickHandler";

    private Context context;

    public void onCreate(Context context, Intent i) {
        this.context = context;
        buildMessage(i);
    }

    /**
     * The try is inside the loop, so a throwing parser or invalid JSON is logged and the loop
     * moves on to the next parser. A null parserList or an empty one means nothing is delivered.
     */
    private void buildMessage(Intent i) {
        if (BasePushActivity.parserList != null && !BasePushActivity.parserList.isEmpty()) {
            for (IMessageParser parser : BasePushActivity.parserList) {
                try {
                    String msgContent = parser.parseMsgFromIntent(i);
                    final String source = parser.getMsgSource();
                    // A parser that does not recognise the intent returns null or an empty string
                    // and is skipped without logging.
                    if (TextUtils.isEmpty(msgContent)) {
                        continue;
                    }

                    JSONObject object = new JSONObject(msgContent);
                    doMsgClickReport(object, source);
                    // 抛给页面
                    // Posted even when already on the main thread, so onMessage runs after
                    // buildMessage has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onMessage(object);
                        }
                    });
                } catch (Throwable e) {
                    KLog.e(TAG, e, "转换消息异常", parser.getMsgSource());
                }
            }
        }
    }

    private void doMsgClickReport(JSONObject object, String source) {
    }

    /**
     * 收到推送消息
     */
    public abstract void onMessage(JSONObject msg);



    /**
     * Uses the same parsing path as onCreate; the context stored earlier is kept.
     */
    public void onNewIntent(Intent i) {
        buildMessage(i);
    }

}
