/*
 * Base activity that feeds push-message intents to subclasses. Both onCreate and onNewIntent pass
 * the intent to a NotifyClickHandler. The handler runs every parser in the static parserList and
 * delivers each parsed JSON object back through the abstract onMessage.
 */
package com.solnevik.push.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnevik.push.base.utils.KLog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public abstract class BasePushActivity extends Activity {

    private static final String TAG = "BasePushActivity";
    /**
     * Bridges the handler's callback to this activity's onMessage; the handler posts that call to
     * the main looper.
     */
    private NotifyClickHandler mClickHandler = new NotifyClickHandler() {
        @Override
        public void onMessage(JSONObject object) {
            BasePushActivity.this.onMessage(object);
        }
    };

    /**
     * Process-wide registry that NotifyClickHandler reads. It stays null until the first
     * addMsgParser call, and as a HashSet it ignores a parser equal to one already present and has
     * no iteration order.
     */
    static Set<IMessageParser> parserList;

    /**
     * Creates the set on first use; no locking is done here.
     */
    public static void addMsgParser(IMessageParser parser) {
        if (parserList == null) {
            parserList = new HashSet<>();
        }
        parserList.add(parser);
    }


    /**
     * 收到推送消息
     */
    protected abstract void onMessage(JSONObject msg);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KLog.d(TAG, "onCreate");
        mClickHandler.onCreate(this, getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mClickHandler.onNewIntent(intent);
    }

}
