// Stand-in for com.kakao.kakaolink.v2.KakaoLinkService (Kakao Link SDK v2). There is no
// KakaoTalk or Kakao server here: sendDefault hands the template over at once (no network) and
// reports success to the callback.
package com.kakao.kakaolink.v2;

import android.content.Context;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final KakaoLinkService s_instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return s_instance;
    }

    public void sendDefault(Context context, FeedTemplate params, ResponseCallback<KakaoLinkResponse> callback) {
        callback.onSuccess(new KakaoLinkResponse());
    }
}
