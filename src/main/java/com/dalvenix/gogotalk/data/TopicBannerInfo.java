/*
 * Plain topic banner holding image and link URLs, a title and content, each starting as an empty
 * string.
 */
package com.dalvenix.gogotalk.data;

public class TopicBannerInfo 
{
	public String imageUrl;
	public String linkUrl;
	public String title;
	public String content;
	
	public TopicBannerInfo() {
		imageUrl = "";
		linkUrl = "";
		title = "";
		content = "";
	}
}
