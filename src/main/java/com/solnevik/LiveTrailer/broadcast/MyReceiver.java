/*
 * Reads an int code and position from each broadcast, both defaulting to -1, and passes the
 * position to a static method of EndLiveBroadcastAdapter only when code equals Constant.END_CODE;
 * any other code is ignored.
 */
package com.solnevik.LiveTrailer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnevik.LiveTrailer.adapter.EndLiveBroadcastAdapter;
import com.solnevik.LiveTrailer.utils.Constant;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra("code", -1);
        int position = intent.getIntExtra("position", -1);
        switch (code) {
            case Constant.END_CODE:
                EndLiveBroadcastAdapter.receiveBroadcast(position);

                break;
        }


    }
}
