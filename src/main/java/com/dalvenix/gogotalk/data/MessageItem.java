package com.dalvenix.gogotalk.data;

import java.util.Date;

/**
 * One row of the chat list: a message (Type 0, MessageInfo set) or a day separator (Type 1, Time
 * set to the first message of that day).
 */
public class MessageItem
{
	public int			Type;			// 0: message, 1: day separator
	public MessageInfo	MessageInfo;	// message of a Type 0 row, null otherwise
	public Date			Time;			// day of a Type 1 row, null otherwise

	public MessageItem(int p_nType, MessageInfo p_messageInfo, Date p_time) {
		this.Type = p_nType;
		this.MessageInfo = p_messageInfo;
		this.Time = p_time;
	}
}
