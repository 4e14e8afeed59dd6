/*
 * Serializable one-to-one message record holding the peer user, whether this side sent it, the
 * text, a flag that marks it as an image, the time and a read status; MessageStatus has only two
 * values, read and unread.
 */
package com.dalvenix.gogotalk.data;

import java.io.Serializable;
import java.util.Date;

public class MessageInfo implements Serializable
{
    public static enum MessageStatus {
    	MessageStatus_Read,
    	MessageStatus_Unread,
    };
    
	public int  		MessageId;
    public UserInfo 	PeerUser;
    public boolean 		IsSent;
    public String 		Message;
    public boolean 		IsImage;
    public Date 		Time;
    public MessageStatus Status;
    
    /**
     * Leaves every field at its default, so Status is null here rather than unread.
     */
    public MessageInfo() {
    	
    }
    
    /**
     * Omits the message id, which then stays 0; every other field is set from the arguments.
     */
    public MessageInfo(UserInfo p_peerUser, boolean p_bIsSent, String p_strMessage, boolean p_bIsImage, Date p_time, MessageStatus p_status) {
    	this.PeerUser = p_peerUser;
    	this.IsSent = p_bIsSent;
    	this.Message = p_strMessage;
    	this.IsImage = p_bIsImage;
    	this.Time = p_time;
    	this.Status = p_status;
    }
    
    public MessageInfo(int p_nMessageId, UserInfo p_peerUser, boolean p_bIsSent, String p_strMessage, boolean p_bIsImage, Date p_time, MessageStatus p_status) {
    	this.MessageId = p_nMessageId;
    	this.PeerUser = p_peerUser;
    	this.IsSent = p_bIsSent;
    	this.Message = p_strMessage;
    	this.IsImage = p_bIsImage;
    	this.Time = p_time;
    	this.Status = p_status;
    }
}
