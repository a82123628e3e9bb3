package com.pelbeza.culliganap;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelbeza.culliganap.utils.Utility;

/**
 * Receives push messages: each one raises the stored badge count and tells the home screen,
 * which listens for BADGE_COUNT_FILTER, to show it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String BADGE_COUNT_FILTER = "com.pelbeza.culliganap.BADGE_COUNT_FILTER";
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Message data: " + remoteMessage.getData());
        Utility.setBadgeCount(this, Utility.getBadgeCount(this) + 1);
        sendBroadcast(new Intent(BADGE_COUNT_FILTER));
    }
}
