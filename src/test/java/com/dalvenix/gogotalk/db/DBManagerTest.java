package com.dalvenix.gogotalk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.MessageInfo.MessageStatus;
import com.dalvenix.gogotalk.data.RecentMessageInfo;
import com.dalvenix.gogotalk.data.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/** The message, friend and block store as the chat screens, XMPP service and push service use it. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private static final int READ = MessageStatus.MessageStatus_Read.ordinal();
    private static final int UNREAD = MessageStatus.MessageStatus_Unread.ordinal();

    private DBManager m_db;
    private UserInfo m_userA, m_userB, m_userC;

    @Before
    public void setUp() {
        m_db = ((GogotalkApplication) RuntimeEnvironment.getApplication()).getDbManager();
        m_userA = peer(1, "가나");
        m_userB = peer(2, "다라");
        m_userC = peer(3, "마바");
    }

    // Every sender is saved before its message is stored, as the callers do.
    private UserInfo peer(int p_nId, String p_strNick) {
        UserInfo user = new UserInfo();
        user.UserId = p_nId;
        user.NickName = p_strNick;
        m_db.saveUserInfo(user);
        return user;
    }

    @Test
    public void recentListUnreadCountAndReadAll() {
        m_db.insertMessage(new MessageInfo(m_userA, true, "안녕", false, new Date(), MessageStatus.MessageStatus_Read));
        m_db.insertMessage(m_userB, false, "hi", false, UNREAD);
        m_db.insertMessage(m_userA, false, "반가워요", false, UNREAD);
        m_db.insertMessage(m_userA, false, "http://127.0.0.1:8081/images/a_1.jpg", true, UNREAD);
        m_db.insertMessage(m_userC, false, "영상채팅종료 00:01:05", false, READ);

        assertEquals(3, m_db.getUnreadMessageNumber());

        // One row per peer, newest conversation first, each with its latest message.
        ArrayList<RecentMessageInfo> recent = m_db.getRecentMessages(false);
        assertEquals(3, recent.size());
        assertEquals(3, recent.get(0).MessageInfo.PeerUser.UserId);
        assertEquals("영상채팅종료 00:01:05", recent.get(0).MessageInfo.Message);
        assertEquals(0, recent.get(0).UnreadNumber);
        RecentMessageInfo rowA = recent.get(1);
        assertEquals(1, rowA.MessageInfo.PeerUser.UserId);
        assertEquals("가나", rowA.MessageInfo.PeerUser.NickName);
        assertEquals("http://127.0.0.1:8081/images/a_1.jpg", rowA.MessageInfo.Message);
        assertTrue(rowA.MessageInfo.IsImage);
        assertFalse(rowA.MessageInfo.IsSent);
        assertEquals(MessageStatus.MessageStatus_Unread, rowA.MessageInfo.Status);
        assertEquals(2, rowA.UnreadNumber);
        assertEquals(2, recent.get(2).MessageInfo.PeerUser.UserId);
        assertEquals(1, recent.get(2).UnreadNumber);

        // The conversation in order of arrival.
        ArrayList<MessageInfo> withA = m_db.getMessagesWithUser(m_userA);
        assertEquals(3, withA.size());
        assertTrue(withA.get(0).IsSent);
        assertEquals("안녕", withA.get(0).Message);
        assertEquals(MessageStatus.MessageStatus_Read, withA.get(0).Status);
        assertEquals("반가워요", withA.get(1).Message);
        assertTrue(withA.get(2).IsImage);

        // A sender saved again with a new profile stays one peer and shows the new profile.
        m_userA.NickName = "새이름";
        m_db.saveUserInfo(m_userA);
        recent = m_db.getRecentMessages(false);
        assertEquals(3, recent.size());
        assertEquals("새이름", recent.get(1).MessageInfo.PeerUser.NickName);

        // Opening A's conversation reads only A's messages; the list screen reads all.
        m_db.readAllMessagesWithUser(m_userA);
        assertEquals(1, m_db.getUnreadMessageNumber());
        recent = m_db.getRecentMessages(false);
        assertEquals(0, recent.get(1).UnreadNumber);
        assertEquals(1, recent.get(2).UnreadNumber);
        m_db.readAllMessages();
        assertEquals(0, m_db.getUnreadMessageNumber());
    }

    @Test
    public void removeMessagesAndFriendFilter() {
        m_db.addFriend(m_userA);
        m_db.insertMessage(m_userA, false, "a1", false, UNREAD);
        m_db.insertMessage(m_userB, false, "b1", false, UNREAD);
        m_db.insertMessage(m_userC, false, "c1", false, UNREAD);

        ArrayList<RecentMessageInfo> friends = m_db.getRecentMessages(true);
        assertEquals(1, friends.size());
        assertEquals(1, friends.get(0).MessageInfo.PeerUser.UserId);

        // "쪽지 삭제" / delete of one conversation removes only that peer's messages.
        m_db.removeAllMessagesWithUser(m_userB);
        assertTrue(m_db.getMessagesWithUser(m_userB).isEmpty());
        assertEquals(2, m_db.getRecentMessages(false).size());
        assertEquals(2, m_db.getUnreadMessageNumber());

        // Delete all keeps the conversations with friends.
        m_db.removeAllMessages();
        ArrayList<RecentMessageInfo> recent = m_db.getRecentMessages(false);
        assertEquals(1, recent.size());
        assertEquals(1, recent.get(0).MessageInfo.PeerUser.UserId);
        assertEquals(1, m_db.getUnreadMessageNumber());

        m_db.removeFriend(m_userA);
        assertTrue(m_db.getRecentMessages(true).isEmpty());
    }

    @Test
    public void timeSuffixOfTextMessages() {
        // A video-call request arrives as "영상채팅요청_<millis>": the text is stored without the
        // suffix and the millis (to the second) become the message time.
        long lSent = 1700000000000L;
        m_db.insertMessage(m_userA, false, "영상채팅요청_" + (lSent + 789), false, UNREAD);
        // A text whose tail is not a number, and an image URL, are stored as they are.
        m_db.insertMessage(m_userA, false, "a_b", false, UNREAD);
        m_db.insertMessage(m_userA, false, "http://127.0.0.1:8081/images/p_123", true, UNREAD);

        ArrayList<MessageInfo> messages = m_db.getMessagesWithUser(m_userA);
        assertEquals("영상채팅요청", messages.get(0).Message);
        assertEquals(lSent, messages.get(0).Time.getTime());
        assertEquals("a_b", messages.get(1).Message);
        assertTrue(Math.abs(messages.get(1).Time.getTime() - System.currentTimeMillis()) < 60000);
        assertEquals("http://127.0.0.1:8081/images/p_123", messages.get(2).Message);
    }

    @Test
    public void blocksAndFriends() {
        // As the profile dialogs block: drop the friend, then block.
        m_db.addFriend(m_userA);
        assertTrue(m_db.isFriend(m_userA));
        m_db.removeFriend(m_userA);
        m_db.addBlockUser(m_userA);
        m_db.addBlockUser(m_userB);
        assertFalse(m_db.isFriend(m_userA));
        assertTrue(m_db.isBlockUser(m_userA));
        assertTrue(m_db.isBlockUser(2));
        assertFalse(m_db.isBlockUser(m_userC));

        // The block list shows the newest block first, with the saved profile.
        ArrayList<UserInfo> blocked = m_db.getBlockUsers();
        assertEquals(2, blocked.size());
        assertEquals(2, blocked.get(0).UserId);
        assertEquals("다라", blocked.get(0).NickName);
        assertEquals(1, blocked.get(1).UserId);

        m_db.removeBlockUser(m_userA);
        assertFalse(m_db.isBlockUser(1));
        assertEquals(1, m_db.getBlockUsers().size());
    }
}
