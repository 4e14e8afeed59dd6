/*
 * Room user events, each given only a match ID: joined, left, chat started, chat ended.
 */
package com.dalvenix.gogotalk.xmpp;

public interface RoomUsersChangeListener
{
	public void onRoomUserJoined(int p_nMatchId);
	public void onRoomUserLeaved(int p_nMatchId);
	public void onRoomUserChatStarted(int p_nMatchId);
	public void onRoomUserChatEnded(int p_nMatchId);
}
