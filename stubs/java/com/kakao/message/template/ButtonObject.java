// Stand-in for com.kakao.message.template.ButtonObject (Kakao message template).
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonObject {
    private final String m_strTitle;
    private final LinkObject m_link;

    public ButtonObject(String title, LinkObject link) {
        m_strTitle = title;
        m_link = link;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("title", m_strTitle).put("link", m_link.toJSONObject());
    }
}
