// Stand-in for com.tnkfactory.ad.TnkSession (Tnk Factory offerwall SDK). There is no Tnk ad
// server here: nothing is sent and the offerwall opens nothing.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public class TnkSession {
    public static void setUserName(Context context, String userName) {
    }

    public static void showAdList(Activity activity, String title) {
    }
}
