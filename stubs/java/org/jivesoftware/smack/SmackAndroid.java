// Stand-in for org.jivesoftware.smack.SmackAndroid, which existed only in aSmack (Smack 4.0 for
// Android). On the JVM, Smack 4.0.7 needs no Android set-up (DNS resolver, SASL, connectivity
// receiver), so init does nothing but hand back the one instance, as aSmack did.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private static final SmackAndroid s_instance = new SmackAndroid();

    public static SmackAndroid init(Context context) {
        return s_instance;
    }
}
