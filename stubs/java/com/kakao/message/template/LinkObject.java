// Stand-in for com.kakao.message.template.LinkObject (Kakao message template): where a tap goes.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkObject {
    private final String m_strWebUrl;
    private final String m_strMobileWebUrl;

    private LinkObject(String webUrl, String mobileWebUrl) {
        m_strWebUrl = webUrl;
        m_strMobileWebUrl = mobileWebUrl;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("web_url", m_strWebUrl).put("mobile_web_url", m_strMobileWebUrl);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only the web URLs can be set here; the library's builder also takes Android and iOS
     * execution parameters.
     */
    public static class Builder {
        private String m_strWebUrl;
        private String m_strMobileWebUrl;

        public Builder setWebUrl(String webUrl) {
            m_strWebUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            m_strMobileWebUrl = mobileWebUrl;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(m_strWebUrl, m_strMobileWebUrl);
        }
    }
}
