/*
 * Serializable room record with a room id, area id, name and user count; serialVersionUID is fixed
 * at 1 so stored forms stay readable while the field layout is unchanged.
 */
package com.dalvenix.gogotalk.data;

import java.io.Serializable;

public class RoomInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
    
	public int 	RoomId;
    public int	AreaId;
    public String Name;
    public int	UserNumber;
    
    public RoomInfo() {
    	
    }
    
    public RoomInfo(int p_nRoomId, int p_nAreaId, String p_strName, int p_nUserNumber) {
    	this.RoomId = p_nRoomId;
    	this.AreaId = p_nAreaId;
    	this.Name = p_strName;
    	this.UserNumber = p_nUserNumber;
    }
}
