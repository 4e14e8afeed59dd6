// Stand-in for com.tnkfactory.ad.TnkSession (Tnk Factory offerwall SDK). There is no Tnk ad
// server here: nothing is sent, and showAdList opens the offerwall window with no ads in it.
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class TnkSession {
    public static void setUserName(Context context, String userName) {
    }

    public static void showAdList(Activity activity, String title) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage("참여할 수 있는 광고가 없습니다.")
                .setPositiveButton("닫기", null).show();
    }
}
