// Stand-in for com.fpang.lib.FpangSession (AdSync / Fpang offerwall SDK). There is no Fpang
// server here: nothing is sent, and showAdsyncList opens the offerwall window with no ads in it.
package com.fpang.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class FpangSession {
    public static void init(Context context) {
    }

    public static void setDebug(boolean debug) {
    }

    public static void setUserId(String userId) {
    }

    public static void showAdsyncList(Activity activity, String title) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage("참여할 수 있는 광고가 없습니다.")
                .setPositiveButton("닫기", null).show();
    }
}
