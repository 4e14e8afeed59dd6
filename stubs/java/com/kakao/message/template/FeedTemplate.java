// Stand-in for com.kakao.message.template.FeedTemplate (Kakao message template): a feed
// message made of one content and its buttons.
package com.kakao.message.template;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    private final ContentObject m_content;
    private final List<ButtonObject> m_lstButtons;

    private FeedTemplate(ContentObject content, List<ButtonObject> buttons) {
        m_content = content;
        m_lstButtons = buttons;
    }

    /** The template as the Kakao message API takes it (object_type "feed"). */
    public JSONObject toJSONObject() throws JSONException {
        JSONArray buttons = new JSONArray();
        for (ButtonObject b : m_lstButtons)
            buttons.put(b.toJSONObject());
        return new JSONObject().put("object_type", "feed").put("content", m_content.toJSONObject()).put("buttons", buttons);
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    /**
     * This builder has no social counts; the library's FeedTemplate builder also takes a
     * SocialObject through setSocial.
     */
    public static class Builder {
        private final ContentObject m_content;
        private final List<ButtonObject> m_lstButtons = new ArrayList<>();

        private Builder(ContentObject content) {
            m_content = content;
        }

        public Builder addButton(ButtonObject button) {
            m_lstButtons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(m_content, m_lstButtons);
        }
    }
}
