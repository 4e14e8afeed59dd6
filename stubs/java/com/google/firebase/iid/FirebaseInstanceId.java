// Stand-in for com.google.firebase.iid.FirebaseInstanceId (legacy Firebase Instance ID). The token
// is kept here; there is no FCM server, so the phone (stubs/host/Phone, standing in for Firebase)
// gives the device's token with setToken at each start of the app, before it hands a new token to
// the app's handlers (null until then).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId s_instance = new FirebaseInstanceId();

    private volatile String m_strToken;

    public static FirebaseInstanceId getInstance() {
        return s_instance;
    }

    public String getToken() {
        return m_strToken;
    }

    /** For the phone (standing in for Firebase): the token this device now has. */
    public void setToken(String token) {
        m_strToken = token;
    }
}
