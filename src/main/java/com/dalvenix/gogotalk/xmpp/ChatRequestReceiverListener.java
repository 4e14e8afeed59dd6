/*
 * Callbacks taking a UserInfo for a new chat request, a chat start flagged as video or not, and a
 * busy state.
 */
package com.dalvenix.gogotalk.xmpp;

import com.dalvenix.gogotalk.data.UserInfo;

public interface ChatRequestReceiverListener
{
	void onNewChatRequest(UserInfo p_uiUser);
	void onChatStart(UserInfo p_uiUser, boolean p_blnVideoChatting);
	void onChatBusy(UserInfo p_uiUser);
}
