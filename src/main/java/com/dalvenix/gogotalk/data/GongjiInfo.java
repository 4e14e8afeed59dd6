/*
 * Serializable record with an id, title, content, registration time, image URL and integer type.
 */
package com.dalvenix.gogotalk.data;

import java.io.Serializable;
import java.util.Date;

public class GongjiInfo implements Serializable
{
	public int 		id;
    public String 	title;
    public String 	content;
    public Date		RegTime;
    public String   ImageUrl;
    public int 		type;
    
    /**
     * Strings start empty and numbers at zero, but RegTime stays null here and in the other
     * constructor.
     */
    public GongjiInfo() {
    	id = 0;
    	title = "";
    	content = "";
    	ImageUrl = "";
    	type = 0;
    }
    
    public GongjiInfo(int p_id, String p_title, String p_content, String p_strImageUrl, int p_type) {
    	this.id = p_id;
    	this.title = p_title;
    	this.content = p_content;
    	this.ImageUrl = p_strImageUrl;
    	this.type = p_type;
    }
}
