// Stand-in for com.kakao.kakaolink.v2.KakaoLinkResponse (Kakao Link SDK v2): the answer to a
// sent link; the app reads nothing from it.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
    KakaoLinkResponse() {
    }
}
