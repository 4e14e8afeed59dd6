/*
 * Serializable post record with an id, category number, associated UserInfo, title, content, image
 * URL and check flag, recommend, comment, best and hit counts, and registration and server times.
 */
package com.dalvenix.gogotalk.data;

import java.io.Serializable;
import java.util.Date;

public class ZzalInfo implements Serializable
{
	public int      ZzalbeId;
	public int 		Category;
    public UserInfo UserInfo;
    public String   Title;
    public String   Content;
    public String   ImageUrl;
    public int		ImageCheck = 0;
    public int      Recommends;
    public int      Comments;
    public int 		Best;
    public int		Hits;		// Viewer's number.
    public Date     RegTime;
    public Date		ServerTime;
}
