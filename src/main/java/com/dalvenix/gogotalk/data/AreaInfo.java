/*
 * Plain holder that pairs an area id with its name; the no-argument form starts with id 0 and an
 * empty name.
 */
package com.dalvenix.gogotalk.data;

public class AreaInfo 
{
    public int		AreaId;
    public String 	Name;
    
    public AreaInfo() {
    	AreaId = 0;
    	Name = "";
    }
    
    public AreaInfo(int p_nAreaId, String p_strName) {
    	AreaId = p_nAreaId;
    	Name = p_strName;
    }
}
