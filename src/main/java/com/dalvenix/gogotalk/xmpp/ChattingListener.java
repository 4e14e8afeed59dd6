/*
 * Callbacks taking a UserInfo for chat text, an image given by its ID, and the end of the chat.
 */
package com.dalvenix.gogotalk.xmpp;

import com.dalvenix.gogotalk.data.UserInfo;

public interface ChattingListener
{
	void onNewChatText(UserInfo p_uiUser, String p_strText);
	void onNewChatImage(UserInfo p_uiUser, String p_strImageID);
	void onChatEnd(UserInfo p_uiUser);
}
