package com.dalvenix.gogotalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvenix.gogotalk.Const;
import com.dalvenix.gogotalk.data.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of Util that the call billing and the chat rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void callTimeTextRoundTrip() {
        // The end-of-call message is "영상채팅종료 HH:mm:ss"; the receiver splits it on the space
        // and turns the time back into seconds, which set the cash earned.
        String strMessage = String.format("영상채팅종료 %s", Util.getTimeExpression3(3725));
        assertEquals("영상채팅종료 01:02:05", strMessage);
        assertEquals(3725, Util.getSeccondFronTimeString(strMessage.split(" ")[1]));

        for (int nSecs : new int[] {0, 59, 3599, 360000})
            assertEquals(nSecs, Util.getSeccondFronTimeString(Util.getTimeExpression3(nSecs)));
    }

    @Test
    public void distanceInKm() {
        // Seoul to Busan city halls: about 325.1 km great-circle.
        UserInfo me = new UserInfo();
        me.Latitude = 37.5665f;
        me.Longitude = 126.9780f;
        UserInfo peer = new UserInfo();
        peer.Latitude = 35.1796f;
        peer.Longitude = 129.0756f;
        assertEquals(325.1, Util.getDistanceFromMe(me, peer), 0.5);
    }

    @Test
    public void breakKeywords() {
        for (String strWord : Const.g_break_keyword)
            assertTrue(strWord, Util.checkBreakKeyword("오늘 " + strWord + " 해요"));
        assertFalse(Util.checkBreakKeyword("안녕하세요 반갑습니다"));
    }
}
