// Stand-in for com.fpang.lib.FpangSession (AdSync / Fpang offerwall SDK). There is no Fpang
// server here: nothing is sent and the offerwall opens nothing.
package com.fpang.lib;

import android.app.Activity;
import android.content.Context;

public class FpangSession {
    public static void init(Context context) {
    }

    public static void setDebug(boolean debug) {
    }

    public static void setUserId(String userId) {
    }

    public static void showAdsyncList(Activity activity, String title) {
    }
}
