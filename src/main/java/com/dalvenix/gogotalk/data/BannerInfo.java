/*
 * Plain banner record with a numeric type, image, video and link URLs and a photo height, which
 * start as zero or empty strings.
 */
package com.dalvenix.gogotalk.data;

public class BannerInfo 
{
    public int type;
    public String imageUrl;
    public String videoUrl;
    public String LinkUrl;
    public int photoHeight;
    
    public BannerInfo() {
    	type = 0;
    	imageUrl = "";
    	videoUrl = "";
    	LinkUrl = "";
    	photoHeight = 0;
    }
}
