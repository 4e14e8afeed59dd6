/*
 * Plain holder for a bank entry made of an icon id, a name and a selection flag; the no-argument
 * form uses icon -1, an empty name and unselected.
 */
package com.dalvenix.gogotalk.data;

public class BankInfo 
{
	public int 		IconId;
	public String   Name; 
	public boolean  isSelected;
	
	public BankInfo() {
		IconId = -1;
		Name = "";
		isSelected = false;
	}
	
	public BankInfo(int p_nIconId, String p_strName, boolean p_isSelected) {
		IconId = p_nIconId;
		Name = p_strName;
		isSelected = p_isSelected;
	}
}
