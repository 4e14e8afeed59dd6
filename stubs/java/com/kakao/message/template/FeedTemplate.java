// Stand-in for com.kakao.message.template.FeedTemplate (Kakao message template): a feed
// message made of one content and its buttons.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    private final ContentObject m_content;
    private final List<ButtonObject> m_lstButtons;

    private FeedTemplate(ContentObject content, List<ButtonObject> buttons) {
        m_content = content;
        m_lstButtons = buttons;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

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
