// Stand-in for com.kakao.kakaolink.v2.KakaoLinkService (Kakao Link SDK v2). There is no Kakao
// server here: sendDefault hands the template to KakaoTalk as the SDK does, with a
// kakaolink://send intent whose template_json is the feed template, and reports success.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import org.json.JSONException;

public class KakaoLinkService {
    private static final KakaoLinkService s_instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return s_instance;
    }

    public void sendDefault(Context context, FeedTemplate params, ResponseCallback<KakaoLinkResponse> callback) {
        try {
            Uri uri = new Uri.Builder().scheme("kakaolink").authority("send")
                    .appendQueryParameter("linkver", "4.0")
                    .appendQueryParameter("template_json", params.toJSONObject().toString()).build();
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (JSONException e) {
            callback.onFailure(new ErrorResult(e.getMessage()));
            return;
        }
        callback.onSuccess(new KakaoLinkResponse());
    }
}
