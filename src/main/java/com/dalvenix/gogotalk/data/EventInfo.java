/*
 * Serializable event record with an id, title, body text, list and detail image URLs, and
 * registration, start and end dates.
 */
package com.dalvenix.gogotalk.data;

import java.io.Serializable;
import java.util.Date;

public class EventInfo implements Serializable
{
    public int id;
    public String title;
    public String content;
    public String ImageUrl;
    public String ImageDetailUrl;
    public Date RegTime;
    public Date StartDate;
    public Date EndDate;
    
    /**
     * Leaves every field at its Java default, so the strings and dates stay null until they are
     * assigned.
     */
    public EventInfo() {
    	
    }
    
    /**
     * Sets only the id, text and image fields, so all three dates stay null.
     */
    public EventInfo(int p_id, String p_title, String p_content, String p_strImageUrl, String p_strImageDetailUrl) {
    	this.id = p_id;
    	this.title = p_title;
    	this.content = p_content;
    	this.ImageUrl = p_strImageUrl;
    	this.ImageDetailUrl = p_strImageDetailUrl;
    }
}
