/*
 * Callbacks taking a UserInfo for a busy reply, an acceptance flagged as video or not, and a
 * refusal.
 */
package com.dalvenix.gogotalk.xmpp;

import com.dalvenix.gogotalk.data.UserInfo;

public interface ChatRequestSenderListener
{
	void onChatBusy(UserInfo p_uiUser);
	void onChatAccept(UserInfo p_uiUser, boolean p_blnVideoChatting);
	void onChatRefuse(UserInfo p_uiUser);
}
