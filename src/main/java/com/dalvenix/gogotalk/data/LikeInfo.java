/*
 * Record of one like entry carrying its id, an associated UserInfo, text, image URL, registration
 * time and integer type.
 */
package com.dalvenix.gogotalk.data;

import java.util.Date;

public class LikeInfo{
    public int		LikeId;
    public UserInfo UserInfo;
    public String	Text;
    public String   ImageUrl;
    public Date		RegTime;
    public int      Type;
    
    /**
     * Leaves every field at its Java default, so the object fields are null until they are
     * assigned.
     */
    public LikeInfo() {
    	
    }
    
    public LikeInfo(int p_nLikeId, UserInfo p_userInfo, String p_strText, String p_strImageUrl, Date p_dtRegTime, int p_nType) {
    	this.LikeId = p_nLikeId;
    	this.UserInfo = p_userInfo;
    	this.Text = p_strText;
    	this.ImageUrl = p_strImageUrl;
    	this.RegTime = p_dtRegTime;
    	this.Type = p_nType;
    }
}
