/*
 * Record of a topic post with an id, associated UserInfo, text, image URL, image check flag,
 * registration and server times, and integer type.
 */
package com.dalvenix.gogotalk.data;

import java.util.Date;

public class TopicInfo 
{
    public int       TopicId;
    public UserInfo  UserInfo;
    public String    Text;
    public String	 ImageUrl;
    public int		 ImageCheck;
    public Date      RegTime;
    public Date		 ServerTime;
    public int		 Type;
    
    /**
     * Only ImageCheck is set, and only to 0, its Java default; every object field stays null.
     */
    public TopicInfo() {
    	ImageCheck = 0;
    }
    
    /**
     * ServerTime stays null and ImageCheck stays 0 with this constructor.
     */
    public TopicInfo(int p_nTopicId, UserInfo p_userInfo, String p_strText, String p_strImageUrl, Date p_dtRegTime, int p_nType) {
    	this.TopicId = p_nTopicId;
    	this.UserInfo = p_userInfo;
    	this.Text = p_strText;
    	this.ImageUrl = p_strImageUrl;
    	this.RegTime = p_dtRegTime;
    	this.Type = p_nType;
    }
}
