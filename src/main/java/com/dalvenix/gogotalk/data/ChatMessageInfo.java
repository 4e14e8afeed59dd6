/*
 * Chat message record that ties a UserInfo to its text and an optional image URL; the two-argument
 * constructor sets the image URL to an empty string rather than null.
 */
package com.dalvenix.gogotalk.data;

public class ChatMessageInfo
{
	public UserInfo User;
    public String Message;
    public String ImageUrl;
    
    public ChatMessageInfo(UserInfo p_user, String p_strMessage) {
    	this.User = p_user;
    	this.Message = p_strMessage;
    	this.ImageUrl = "";
    }
    
    public ChatMessageInfo(UserInfo p_user, String p_strMessage, String p_strImageUrl) {
    	this.User = p_user;
    	this.Message = p_strMessage;
    	this.ImageUrl = p_strImageUrl;
    }
}
