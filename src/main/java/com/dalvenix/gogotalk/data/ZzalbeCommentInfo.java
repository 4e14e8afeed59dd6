/*
 * Serializable comment record with an id, associated UserInfo, comment text, and registration and
 * server times.
 */
package com.dalvenix.gogotalk.data;

import java.io.Serializable;
import java.util.Date;

public class ZzalbeCommentInfo implements Serializable
{
	public int      CommentId;
    public UserInfo UserInfo;
    public String   Comment;
    public Date     RegTime;
    public Date		ServerTime;
}
