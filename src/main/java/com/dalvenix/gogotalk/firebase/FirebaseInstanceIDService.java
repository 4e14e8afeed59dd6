package com.dalvenix.gogotalk.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;


/**
 * Both handlers must stay in step: this one and onNewToken store and broadcast the token the same
 * way.
 */
public class FirebaseInstanceIDService extends com.google.firebase.iid.FirebaseInstanceIdService {
    private static final String TAG = FirebaseInstanceIDService.class.getSimpleName();

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        Log.i(TAG, "FCM Registration Token received");

        // The in-memory token is replaced even when it is null or empty.
        GogotalkApplication app = (GogotalkApplication)getApplicationContext();
        app.m_strFCMToken = refreshedToken;

        // Store the token and notify local listeners.
        SharedPreferences settings = getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE );       // 0 - for private mode
        PrefMgr pref = new PrefMgr(settings);
        // Only a non-empty token is persisted, but the broadcast below still goes out, so
        // "tokenReceiver" listeners may get a null "token" extra.
        if (refreshedToken != null && !refreshedToken.isEmpty()) {
            pref.put("", refreshedToken);
        }
        Intent intent = new Intent("tokenReceiver");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("token", refreshedToken);
        broadcastManager.sendBroadcast(intent);
    }

}
