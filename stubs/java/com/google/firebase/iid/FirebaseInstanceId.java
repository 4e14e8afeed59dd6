// Stand-in for com.google.firebase.iid.FirebaseInstanceId (legacy Firebase Instance ID). The token
// is kept here; there is no FCM server, so the start harness, standing in for it, gives the
// token with setToken (null until then).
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

    /** For the start harness (standing in for the FCM server): the token this device now has. */
    public void setToken(String token) {
        m_strToken = token;
    }
}
