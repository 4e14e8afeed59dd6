/*
 * Holds a single notice text, starting as an empty string rather than null.
 */
package com.dalvenix.gogotalk.data;

public class TopicNoticeInfo 
{
	public String content;
	
	public TopicNoticeInfo() {
		content = "";
	}
}
