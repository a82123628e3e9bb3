package com.pelbeza.culliganap.sessiontimeout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelbeza.culliganap.sessionexpire.Waiter;

/**
 * The session-timeout alarm's receiver: it ends the session the way the idle Waiter does, by
 * sending the expiry broadcast that the screen in front answers with the "Expired" alert.
 */
public class MyScheduledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(Waiter.ACTION_FINISH));
    }
}
