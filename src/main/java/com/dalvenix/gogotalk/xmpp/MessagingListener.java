/*
 * Callbacks taking a UserInfo for a new message that carries text, or a URL to an image or a
 * video.
 */
package com.dalvenix.gogotalk.xmpp;

import com.dalvenix.gogotalk.data.UserInfo;

public interface MessagingListener
{
	void onNewMessageText(UserInfo p_uiUser, String p_strText);
	void onNewMessageImage(UserInfo p_uiUser, String p_strImageUrl);
	void onNewMessageVideo(UserInfo p_uiUser, String p_strVideoUrl);
}
