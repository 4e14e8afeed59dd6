package com.dalvenix.gogotalk.data;

import java.io.Serializable;

/**
 * One summary row per peer: the latest message plus the unread count.
 */
public class RecentMessageInfo implements Serializable
{
	public MessageInfo	MessageInfo;	// Latest message with peer user.
	public int			UnreadNumber;	// Number of unread messages with peer user.
	
	public RecentMessageInfo() {
		
	}
	
	public RecentMessageInfo(MessageInfo p_messageInfo, int p_nUnreadNumber) {
		this.MessageInfo = p_messageInfo;
		this.UnreadNumber = p_nUnreadNumber;
	}
}
