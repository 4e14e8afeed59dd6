/*
 * Maps a category number to its Korean display label through a switch over the values 0 to 4.
 */
package com.dalvenix.gogotalk.data;

public class CategoryInfo 
{
    public static String getCategoryName(int p_nCategory) {
    	// Any number outside 0 to 4, such as 7 or -1, matches no case and returns this empty
    	// string.
    	String strCateName = "";
    	switch(p_nCategory)
    	{
	    	case 1:
	    		strCateName = "움짤";
	    		break;
	    		
	    	case 2:
	    		strCateName = "얼짱";
	    		break;
	    		
	    	case 3:
	    		strCateName = "몸짱";
	    		break;
	    		
	    	case 4:
	    		strCateName = "기타";
	    		break;
	    		
	    	case 0:
	    		strCateName = "짤방";
	    		break;
    	}
    	
    	return strCateName;
    }
}
