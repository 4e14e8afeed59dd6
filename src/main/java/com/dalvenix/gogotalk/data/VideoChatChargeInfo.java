/*
 * Keeps a lazily filled static list of video chat charge amounts, holding the single entry 1300,
 * and converts between list indexes, amounts and labels formatted with grouping separators.
 */
package com.dalvenix.gogotalk.data;

import java.util.ArrayList;

public class VideoChatChargeInfo 
{
    private static ArrayList<Integer> m_arrCharges = new ArrayList<Integer>();
    
    private static void initCharges() {
    	if (m_arrCharges.size() == 0) {
    		m_arrCharges.add(1300);
    	}
    }
    
    public static ArrayList<String> getChargeArray() {
    	initCharges();
    	
    	ArrayList<String> arrayResult = new ArrayList<String>();
    	for (Integer charge:m_arrCharges) {
    		// The %,d format uses the default locale's grouping, so 1300 becomes 1,300 in a locale
    		// that groups with commas.
    		String str = String.format("%,d 포인트", charge.intValue());
    		arrayResult.add(str);
    	}
    	
    	return arrayResult;
    }
    
    public static int getChargePoint(int p_nIndex) {
    	initCharges();
    	
    	// An index past the end is clamped to the last entry, so 5 gives 1300; a negative index is
    	// not clamped.
    	int nIndex = Math.min(p_nIndex, m_arrCharges.size() - 1);
    	int charge = m_arrCharges.get(nIndex);
    	return charge;
    }
    
    public static int getChargePointIndex(int p_nCharge) {
    	// This method does not call initCharges, so before either other method runs the list is
    	// empty and every charge maps to 0; an unknown charge also maps to index 0.
    	int index = m_arrCharges.indexOf(Integer.valueOf(p_nCharge));
    	return Math.max(index, 0);
    }
}
