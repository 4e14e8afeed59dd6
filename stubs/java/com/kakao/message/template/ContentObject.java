// Stand-in for com.kakao.message.template.ContentObject (Kakao message template): title, image,
// link and description of a feed message.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentObject {
    private final String m_strTitle;
    private final String m_strImageUrl;
    private final LinkObject m_link;
    private final String m_strDescription;

    private ContentObject(Builder builder) {
        m_strTitle = builder.m_strTitle;
        m_strImageUrl = builder.m_strImageUrl;
        m_link = builder.m_link;
        m_strDescription = builder.m_strDescription;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("title", m_strTitle).put("image_url", m_strImageUrl).put("link", m_link.toJSONObject())
                .put("description", m_strDescription);
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public static class Builder {
        private final String m_strTitle;
        private final String m_strImageUrl;
        private final LinkObject m_link;
        private String m_strDescription;

        private Builder(String title, String imageUrl, LinkObject link) {
            m_strTitle = title;
            m_strImageUrl = imageUrl;
            m_link = link;
        }

        // The SDK spells it this way.
        public Builder setDescrption(String description) {
            m_strDescription = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
