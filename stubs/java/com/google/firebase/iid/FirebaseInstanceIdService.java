// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (legacy Firebase Instance ID).
// It is started the way the system starts the real one, with action
// "com.google.firebase.INSTANCE_ID_EVENT", and then calls onTokenRefresh on a worker thread.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(() -> {
            if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
                onTokenRefresh();
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
