// Stand-in for com.kakao.message.template.ButtonObject (Kakao message template).
package com.kakao.message.template;

public class ButtonObject {
    private final String m_strTitle;
    private final LinkObject m_link;

    public ButtonObject(String title, LinkObject link) {
        m_strTitle = title;
        m_link = link;
    }
}
