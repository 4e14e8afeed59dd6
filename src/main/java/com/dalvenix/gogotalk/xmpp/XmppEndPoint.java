/*
 * Keeps one XMPP connection to a chat server and runs a background thread that reads every
 * incoming message body as an XmppPacket and dispatches it. A one-to-one chat handshake is tracked
 * in ChatStatus: request, accept, start, chatting and end, with busy and refuse replies sent
 * automatically in states that cannot take a new chat. A multi-user room forwards presence changes
 * and "ChatStarted"/"ChatEnded" broadcasts to a room listener. Listener callbacks are posted
 * through a Handler made in the constructor, so they run on that thread's looper. doConnect must
 * succeed before run starts, and enterRoom must precede the request methods because it creates the
 * request lists.
 */
package com.dalvenix.gogotalk.xmpp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.data.RoomInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.xmpp.XmppPacket.PacketSubType;
import com.dalvenix.gogotalk.xmpp.XmppPacket.PacketType;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Extends Thread so that run, started once by a successful doConnect, is the packet reading loop.
 * A Thread can be started only once, so an instance connects at most once.
 */
public class XmppEndPoint extends Thread {

	/**
	 * Handshake states. Sender_WaitAcept means this side has sent requests and awaits answers.
	 * WaitAccept means requests have arrived and await a local accept or refuse. WaitStart means
	 * this side accepted and awaits ChatStart from the requester.
	 */
	public enum ChatStatus {
		ChatStatus_None,
		ChatStatus_Ready,
		ChatStatus_Sender_WaitAcept,
		ChatStatus_WaitAccept,
		ChatStatus_WaitStart,
		ChatStatus_Chatting,
	};

	private XMPPConnection m_xmppConnection;
	private ConnectionConfiguration m_xmppConfiguration;
	private GogotalkApplication m_app;
	
	private ChatRequestSenderListener m_chatRequestSenderListener;
	private ChatRequestReceiverListener m_chatRequestReceiverListener;
	private ChattingListener m_chattingListener;
	/**
	 * Users this side sent requests to; the list is null outside a room, and a peer is removed
	 * when it answers busy or refuse or leaves the room.
	 */
	private ArrayList<UserInfo> m_lstChatRequestPeers;
	/**
	 * Parallel to m_lstChatRequestTypes: the same index holds the requester and its type, 1 for a
	 * request with non-empty content and 0 otherwise. Both lists must be changed together.
	 */
	private ArrayList<UserInfo> m_lstChatRequesters;
	private ArrayList<Integer> m_lstChatRequestTypes;
	private ChatStatus m_chatStatus;
	
	private boolean m_bMessageReading = false;
	private UserInfo m_messageReadingPeerUser = null;
	
	private DirectVideoListener m_DirectVideoListener = null;
	private ArrayList<MessagingListener> m_lstMessagingListeners = new ArrayList<MessagingListener>();

	private String m_strConferenceService;
	private MultiUserChat m_muc;
	private RoomUsersChangeListener m_roomUsersChangeListener;
	private PacketListener m_mucPresencePacketListener;
	private PacketListener m_mucMessageListener;
	
	/**
	 * new Handler() binds to the constructing thread's looper, so the constructor must run on a
	 * thread with a looper, normally the UI thread.
	 */
	private Handler m_hUIHandler;

    private MainListener mainListListener = null;
	
	/**
	 * Set true only after a login succeeds in the connection listener, and false when the
	 * connection closes or reconnection fails.
	 */
	private boolean mIsConnected = false;
	private String mID;
	private String mPwd;
    /**
     * Set true by sendDirectVideo for any content except "0" and "100"; while true, most incoming
     * video packets are answered with "100" instead of being forwarded.
     */
    public boolean directVideo=false;
    public boolean zzalbeBtn=false;
	/**
	 * SecurityMode.enabled lets Smack use TLS when the server offers it, without requiring it.
	 * SmackAndroid.init must run before the connection is built in doConnect.
	 */
	public XmppEndPoint(Context p_context, String p_strServerIp, int p_nPort,
			String p_strConferenceService) {
		m_app = (GogotalkApplication) p_context.getApplicationContext();
		m_strConferenceService = p_strConferenceService;
		m_xmppConfiguration = new ConnectionConfiguration(p_strServerIp, p_nPort);
		m_xmppConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		m_chatStatus = ChatStatus.ChatStatus_None;
		
		m_hUIHandler = new Handler();
		
		SmackAndroid.init(m_app);
	}
	public ArrayList<UserInfo> getChatRequesters() {
		return m_lstChatRequesters;
	}
	public ArrayList<Integer> getChatRequestTypes() {
		return m_lstChatRequestTypes;
	}
	/**
	 * Returns null when the lists are null outside a room or when no request is pending.
	 */
	public UserInfo getLastChatRequester() {
		if (m_lstChatRequesters == null || m_lstChatRequesters.size() == 0)
			return null;
		return m_lstChatRequesters.get(m_lstChatRequesters.size() - 1);
	}
	/**
	 * Returns 0 when no request is pending, so a missing request reads as a non-video one.
	 */
	public int getLastChatRequestType() {
		if (m_lstChatRequestTypes == null || m_lstChatRequestTypes.size() == 0)
			return 0;
		return m_lstChatRequestTypes.get(m_lstChatRequestTypes.size() - 1);
	}
	public void setChatRequestSenderListener(ChatRequestSenderListener p_listener) {
		m_chatRequestSenderListener = p_listener;
	}
	public void setChatRequestReceiverListener(ChatRequestReceiverListener p_listener) {
		m_chatRequestReceiverListener = p_listener;
	}
	public void setChattingListener(ChattingListener p_listener) {
		m_chattingListener = p_listener;
	}
	/**
	 * Reports only whether a listener is set, not the listener itself.
	 */
	public boolean getChattingListener() {
		if (m_chattingListener != null) return true;
		return false;
	}
	public boolean getMessageReading() {
		return m_bMessageReading;
	}
	public void setMessageReading(boolean p_bMessageReading, UserInfo p_messageReadingPeerUser) {
		m_bMessageReading = p_bMessageReading;
		m_messageReadingPeerUser = p_messageReadingPeerUser;
	}
	public UserInfo getMessageReadingPeerUser() {
		return m_messageReadingPeerUser;
	}
	/**
	 * ArrayList.add(int, E) throws IndexOutOfBoundsException when the index is greater than the
	 * list size. Listeners earlier in the list are called first.
	 */
	public void addMessagingListenerAt(int p_nIndex, MessagingListener p_listener) {
		m_lstMessagingListeners.add(p_nIndex, p_listener);
	}
	public void addMessagingListener(MessagingListener p_listener) {
		m_lstMessagingListeners.add(p_listener);
	}
	public void removeMessagingListener(MessagingListener p_listener) {
		m_lstMessagingListeners.remove(p_listener);
	}
	public void setMainListener(MainListener p_listener) {
	    mainListListener = p_listener;
    }
    public MainListener getMainListener() {
        return mainListListener;
    }
	public void setDirectVideoListener(DirectVideoListener p_listener) {
		m_DirectVideoListener = p_listener;
	}
	/**
	 * The list is created at declaration, so only the emptiness test decides the result.
	 */
	public boolean isThereAnyMessagingListener() {
		if (m_lstMessagingListeners != null && !m_lstMessagingListeners.isEmpty())
			return true;
		return false;
	}
	public void setRoomUsersChangeListener(RoomUsersChangeListener p_listener) {
		m_roomUsersChangeListener = p_listener;
	}
	public boolean getRoomUsersChangeListener() {
		if (m_roomUsersChangeListener != null) return true;
		return false;
	}	
	/**
	 * Resets the handshake to Ready and replaces all three request lists, which drops any pending
	 * requests. The room address is "RoomId@conferenceService", for example RoomId 42 gives "42@"
	 * followed by the service. Joining uses the own user id as nickname, which the listeners below
	 * rely on when parsing senders. If joining fails, the error is printed, an empty occupant list
	 * is returned and the listeners are still attached.
	 */
	public List<String> enterRoom(RoomInfo p_roomInfo) {
		List<String> w_lstOccupants = new ArrayList<String>();

		m_chatStatus = ChatStatus.ChatStatus_Ready;
		m_lstChatRequesters = new ArrayList<UserInfo>();
		m_lstChatRequestTypes = new ArrayList<Integer>();
		m_lstChatRequestPeers = new ArrayList<UserInfo>();
		
		String w_strRoomId = String.format("%d@%s", p_roomInfo.RoomId, m_strConferenceService);
		
		
		m_muc = new MultiUserChat(m_xmppConnection, w_strRoomId);
		try {
			m_muc.join(String.valueOf(m_app.getMe().UserId));
			w_lstOccupants = m_muc.getOccupants();
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (XMPPException.XMPPErrorException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}

		// Each listener is built once and reused across rooms, so leaveRoom removes the same
		// instances that were added.
		if (m_mucPresencePacketListener == null) {
			m_mucPresencePacketListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet)
						throws SmackException.NotConnectedException {
					if (m_roomUsersChangeListener != null) {
						if (packet.getClass() == Presence.class) {
							final Presence w_presence = (Presence) packet;
							String w_strJID = w_presence.getFrom();
							// A room presence comes from "room/nickname" and the nickname is a
							// user id, so "42@service/1007" yields 1007. Integer.parseInt throws
							// on a non-numeric nickname.
							final int w_nFromUserId = Integer.parseInt(w_strJID.substring(w_strJID.lastIndexOf('/') + 1));
							if (w_presence.getType() == Presence.Type.available) {
								// The listener is checked again inside the runnable because it may
								// be cleared between posting and running.
								m_hUIHandler.post(new Runnable() {
									@Override
									public void run() {
										if (m_roomUsersChangeListener != null)
											m_roomUsersChangeListener.onRoomUserJoined(w_nFromUserId);
									}
								});
							} else if (w_presence.getType() == Presence.Type.unavailable) {
								// Runs on the packet thread before the UI is notified, so a peer
								// that leaves is dropped from the pending outgoing requests at
								// once.
								removeChatRequestedPeer(w_nFromUserId);
								m_hUIHandler.post(new Runnable() {
									@Override
									public void run() {
										if (m_roomUsersChangeListener != null)
											m_roomUsersChangeListener.onRoomUserLeaved(w_nFromUserId);
									}
								});
							}
						}
					}
				}
			};
		}
		
		if (m_mucMessageListener == null) {
			m_mucMessageListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet)
						throws SmackException.NotConnectedException {
					// Room messages are ignored while no room listener is set.
					if (m_roomUsersChangeListener != null) {
						if (packet.getClass() == Message.class) {
							final Message w_msg = (Message) packet;
							String w_strJID = w_msg.getFrom();
							String w_strFromUserId = w_strJID.substring(w_strJID.lastIndexOf('/') + 1);
							try {
								// A non-numeric nickname makes parseInt throw, and the empty catch
								// below drops that message.
								final int w_nFromUserId = Integer.parseInt(w_strFromUserId);
								// The room echoes our own broadcasts back, so messages from our
								// own user id are skipped.
								if (w_nFromUserId != m_app.getMe().UserId) {
									String w_strBody = w_msg.getBody();
									if (w_strBody != null) {
										// Only the two bodies sent by notifyChatStarted and
										// notifyChatEnded are recognised; all other room text is
										// ignored.
										if (w_strBody.equals("ChatStarted")) {
											m_hUIHandler.post(new Runnable() {
												@Override
												public void run() {
													if (m_roomUsersChangeListener != null)
														m_roomUsersChangeListener.onRoomUserChatStarted(w_nFromUserId);
												}
											});
										} else if (w_strBody.equals("ChatEnded")) {
											m_hUIHandler.post(new Runnable() {
												@Override
												public void run() {
													if (m_roomUsersChangeListener != null)
														m_roomUsersChangeListener.onRoomUserChatEnded(w_nFromUserId);
												}
											});
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
			};
		}
		
		m_muc.addParticipantListener(m_mucPresencePacketListener);
		m_muc.addMessageListener(m_mucMessageListener);
		
		return w_lstOccupants;
	}
	/**
	 * Synchronized with acceptChatRequest and processXmppMessage, so the lists are not set to null
	 * while one of them is using them. The state is cleared even if no room was ever joined. With
	 * status None, the request methods return false until enterRoom runs again.
	 */
	public synchronized void leaveRoom() {
		
		m_chatStatus = ChatStatus.ChatStatus_None;
		m_lstChatRequesters = null;
		m_lstChatRequestTypes = null;
		m_lstChatRequestPeers = null;
		
		if (m_muc == null)
			return;
		try {
			m_muc.leave();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		
		m_muc.removeParticipantListener(m_mucPresencePacketListener);
		m_muc.removeMessageListener(m_mucMessageListener);
	}
	/**
	 * Matches by UserId only. Returns false outside a room, where the list is null.
	 */
	public boolean isChatRequestedPeer(UserInfo p_peerUserInfo) {
		if (m_lstChatRequestPeers != null) {
			for (UserInfo w_peerUserInfo : m_lstChatRequestPeers) {
				if (w_peerUserInfo.UserId == p_peerUserInfo.UserId)
					return true;
			}
		}
		return false;
	}
	/**
	 * Removes a single entry, the last one whose UserId matches, and does nothing when the list is
	 * null or has no match.
	 */
	public void removeChatRequestedPeer(int p_nPeerUserId) {
		UserInfo w_selectedPeerUserInfo = null;
		if (m_lstChatRequestPeers != null) {
			for (UserInfo w_peerUserInfo : m_lstChatRequestPeers) {
				if (w_peerUserInfo.UserId == p_nPeerUserId)
					w_selectedPeerUserInfo = w_peerUserInfo;
			}
		}
		if (w_selectedPeerUserInfo != null)
			m_lstChatRequestPeers.remove(w_selectedPeerUserInfo);
	}
	/**
	 * Broadcasts to the room; other members' room message listeners turn it into
	 * onRoomUserChatStarted. Send errors are only printed.
	 */
	public void notifyChatStarted() {
		if (m_muc != null) {
			try {
				m_muc.sendMessage("ChatStarted");
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}
	public void notifyChatEnded() {
		if (m_muc != null) {
			try {
				m_muc.sendMessage("ChatEnded");
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Allowed in Ready and also in Sender_WaitAcept, so several peers can be asked at once, and
	 * each is appended to m_lstChatRequestPeers. Content "VideoChat" marks a video request, which
	 * the receiver stores as type 1. The toast, state change and list update happen only after the
	 * send succeeds.
	 */
	public boolean sendChatRequest(UserInfo p_toUser, boolean p_bVideo) {
		if (m_chatStatus != ChatStatus.ChatStatus_Ready && m_chatStatus != ChatStatus.ChatStatus_Sender_WaitAcept)
			return false;

		XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
				XmppPacket.PacketSubType.PacketSubType_ChatRequest, m_app.getMe(), p_toUser, 
				p_bVideo ? "VideoChat" : "");

		Message w_msg = new Message();
		w_msg.setType(Message.Type.chat);
		w_msg.setTo(getJidName(p_toUser));
		w_msg.setBody(w_pkt.toJSONString());

		try {
			m_xmppConnection.sendPacket(w_msg);
		} catch (SmackException.NotConnectedException e) {
			return false;
		}
		
		showToast(String.format("%s님에게 대화요청했습니다.\n상대방 수락시 대화시작.", p_toUser.NickName));
		m_chatStatus = ChatStatus.ChatStatus_Sender_WaitAcept;
		m_lstChatRequestPeers.add(p_toUser);

		return true;
	}

	/**
	 * Accepts the first pending request from the given user, then sends ChatRefuse to every other
	 * requester and clears both lists, leaving WaitStart until the requester answers with
	 * ChatStart. If one of the refuse sends fails, the method returns false at that point, with
	 * the accept already sent and the status still WaitAccept.
	 */
	public synchronized boolean acceptChatRequest(UserInfo p_toUser, boolean p_bVideo) {
		if (m_chatStatus != ChatStatus.ChatStatus_WaitAccept)
			return false;
		
		boolean w_bIsSelected = false;
		int w_nSelectedIndex = -1;
		for (int i = 0; i < m_lstChatRequesters.size(); i++) {
			if (p_toUser.UserId == m_lstChatRequesters.get(i).UserId) {
				w_bIsSelected = true;
				w_nSelectedIndex = i;
				break;
			}
		}
		if (!w_bIsSelected)
			return false;

		XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
				XmppPacket.PacketSubType.PacketSubType_ChatAccept, m_app.getMe(), p_toUser, 
				p_bVideo ? "VideoChat" : "");

		Message w_msg = new Message();
		w_msg.setType(Message.Type.chat);
		w_msg.setTo(getJidName(p_toUser));
		w_msg.setBody(w_pkt.toJSONString());

		try {
			m_xmppConnection.sendPacket(w_msg);
		} catch (SmackException.NotConnectedException e) {
			return false;
		}

		// The index is an int, so remove(int) removes by position on both lists, including the
		// Integer list, and keeps them aligned.
		m_lstChatRequesters.remove(w_nSelectedIndex);
		m_lstChatRequestTypes.remove(w_nSelectedIndex);
		
		for (UserInfo w_chatRequester : m_lstChatRequesters) {
			XmppPacket w_pkt_refuse = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
					XmppPacket.PacketSubType.PacketSubType_ChatRefuse, m_app.getMe(), w_chatRequester);

			Message w_msg_refuse = new Message();
			w_msg_refuse.setType(Message.Type.chat);
			w_msg_refuse.setTo(getJidName(w_chatRequester));
			w_msg_refuse.setBody(w_pkt_refuse.toJSONString());

			try {
				m_xmppConnection.sendPacket(w_msg_refuse);
			} catch (SmackException.NotConnectedException e) {
				return false;
			}
		}
		m_lstChatRequesters.clear();
		m_lstChatRequestTypes.clear();
		
		m_chatStatus = ChatStatus.ChatStatus_WaitStart;

		return true;
	}
	/**
	 * Searches from the end, so the most recent request from that user is removed. The state
	 * returns to Ready only when no requests remain, so other requesters stay pending.
	 */
	public boolean refuseChatRequest(UserInfo p_toUser) {
		if (m_chatStatus != ChatStatus.ChatStatus_WaitAccept) {
			return false;
		}
		
		boolean w_bIsSelected = false;
		int w_nSelectedIndex = -1;
		for (int i = m_lstChatRequesters.size() - 1; i >= 0; i--) {
			if (p_toUser.UserId == m_lstChatRequesters.get(i).UserId) {
				w_bIsSelected = true;
				w_nSelectedIndex = i;
				break;
			}
		}
		if (!w_bIsSelected)
			return false;

		XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
				XmppPacket.PacketSubType.PacketSubType_ChatRefuse, m_app.getMe(), p_toUser);

		Message w_msg = new Message();
		w_msg.setType(Message.Type.chat);
		w_msg.setTo(getJidName(p_toUser));
		w_msg.setBody(w_pkt.toJSONString());

		try {
			m_xmppConnection.sendPacket(w_msg);
		} catch (SmackException.NotConnectedException e) {
			return false;
		}

		m_lstChatRequesters.remove(w_nSelectedIndex);
		m_lstChatRequestTypes.remove(w_nSelectedIndex);
		
		if (m_lstChatRequesters.size() == 0) {
			m_chatStatus = ChatStatus.ChatStatus_Ready;
		}

		return true;
	}
	/**
	 * Text can be sent only while Chatting. The peer is not checked against the user who started
	 * the chat.
	 */
	public boolean sendText(UserInfo p_toUser, String p_strText) {
		if (m_chatStatus != ChatStatus.ChatStatus_Chatting)
			return false;
		
		XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
				XmppPacket.PacketSubType.PacketSubType_ChatText, m_app.getMe(), p_toUser, p_strText);

		Message w_msg = new Message();
		w_msg.setType(Message.Type.chat);
		w_msg.setTo(getJidName(p_toUser));
		w_msg.setBody(w_pkt.toJSONString());

		try {
			m_xmppConnection.sendPacket(w_msg);
		} catch (SmackException.NotConnectedException e) {
			return false;
		}
		return true;
	}
	/**
	 * The image is sent as a URL string in the packet content; the same Chatting check applies.
	 */
	public boolean sendImage(UserInfo p_toUser, String p_strImageUrl) {
		if (m_chatStatus != ChatStatus.ChatStatus_Chatting)
			return false;

		XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
				XmppPacket.PacketSubType.PacketSubType_ChatImage, m_app.getMe(), p_toUser, p_strImageUrl);

		Message w_msg = new Message();
		w_msg.setType(Message.Type.chat);
		w_msg.setTo(getJidName(p_toUser));
		w_msg.setBody(w_pkt.toJSONString());

		try {
			m_xmppConnection.sendPacket(w_msg);
		} catch (SmackException.NotConnectedException e) {
			return false;
		}
		return true;
	}
	/**
	 * The state becomes Ready before sending, so the chat is ended locally even if the ChatEnd
	 * send fails.
	 */
	public boolean endChat(UserInfo p_toUser) {
		if (m_chatStatus != ChatStatus.ChatStatus_Chatting)
			return false;
		
		m_chatStatus = ChatStatus.ChatStatus_Ready;
		
		XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
				XmppPacket.PacketSubType.PacketSubType_ChatEnd, m_app.getMe(), p_toUser);

		Message w_msg = new Message();
		w_msg.setType(Message.Type.chat);
		w_msg.setTo(getJidName(p_toUser));
		w_msg.setBody(w_pkt.toJSONString());

		try {
			m_xmppConnection.sendPacket(w_msg);
		} catch (SmackException.NotConnectedException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false before doConnect has created a connection, whatever mIsConnected holds.
	 */
	public boolean isConnected() {
		if (m_xmppConnection == null) {
			return false;
		}
		return mIsConnected;
	}

	/**
	 * Only an unstarted thread may connect, so a second call returns false. The id and password
	 * are stored because the listener logs in on connect and again after every reconnection. The
	 * isAuthenticated check after connect() expects that login to have finished; if it has not,
	 * the connection is closed and false returned. run is started only on success.
	 */
	public synchronized boolean doConnect(final String p_strId, final String p_strPassword) {
		if (getState() != State.NEW) return false;
		mID = p_strId;
		mPwd = p_strPassword;
		m_xmppConnection = new XMPPTCPConnection(m_xmppConfiguration);
		try {
			m_xmppConnection.addConnectionListener(new ConnectionListener() {
				@Override
				public void connected(XMPPConnection connection) {
					Log.d("XMPPConnection", "==============================================connected : ");
					try {
						// A login failure is only printed, and mIsConnected keeps its previous
						// value.
						connection.login(mID, mPwd);
						mIsConnected = true;
					} catch (Exception e) {
						e.printStackTrace();

					}
				}

				@Override
				public void authenticated(XMPPConnection connection) {
					Log.d("XMPPConnection", "authenticated");
				}

				@Override
				public void connectionClosed() {
					Log.d("XMPPConnection", "==============================================connectionClosed : ");
					mIsConnected = false;
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					Log.d("XMPPConnection", "==============================================connectionClosedOnError : ");
					e.printStackTrace();
					mIsConnected = false;
				}

				@Override
				public void reconnectingIn(int seconds) {
					Log.d("XMPPConnection", "==============================================reconnectingIn : " + seconds);
				}

				@Override
				public void reconnectionSuccessful() {
					Log.d("XMPPConnection", "==============================================reconnectionSuccessful : ");
					try {
						// Reconnection restores the socket but not the session, so the stored
						// credentials are used again.
						m_xmppConnection.login(mID, mPwd);
						mIsConnected = true;
					} catch (Exception e) {
						e.printStackTrace();

					}
				}

				@Override
				public void reconnectionFailed(Exception e) {
					Log.d("XMPPConnection", "==============================================reconnectionFailed : ");
					e.printStackTrace();
					mIsConnected = false;
				}
			});

			m_xmppConnection.connect();
			if (!m_xmppConnection.isAuthenticated()) {
				m_xmppConnection.disconnect();
				return false;
			}
			this.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	/**
	 * Interrupting ends the run loop when it is sleeping between packets. If disconnect throws
	 * NotConnectedException, the method returns without interrupting.
	 */
	public void doDisconnect() {
		if (m_xmppConnection != null && m_xmppConnection.isConnected()) {
			try {
				m_xmppConnection.disconnect();
			} catch (SmackException.NotConnectedException e) {
				return;
			}
		}
		this.interrupt();
	}

	/**
	 * Blocks on the collector for each Message packet, parses its body and dispatches it, then
	 * sleeps 10 ms. The loop ends when nextResult throws or the sleep is interrupted, and the
	 * collector is cancelled so it stops queueing packets.
	 */
	public void run() {

		// An AndFilter with a single filter matches exactly like that PacketTypeFilter, so every
		// Message packet is collected.
		AndFilter filter = new AndFilter(new PacketTypeFilter(Message.class));
		PacketCollector collector = m_xmppConnection.createPacketCollector(filter);

		while (true) {
			Packet packet = null;
			try {
				packet = collector.nextResult();
			} catch (Exception e) {
				break;
			}
			if (packet != null && packet instanceof Message) {
				Message message = (Message) packet;
				if (message != null && message.getBody() != null) {
					if (message.getBody() != null) {
						// Bodies that do not parse as an XmppPacket give null and are skipped.
						XmppPacket pkt = XmppPacket.fromJSONString(message.getBody());
						if (pkt != null) {
							processXmppMessage(pkt);
						}
					}
				}
			}
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		collector.cancel();
	}

	/**
	 * Synchronized with acceptChatRequest and leaveRoom so the status and lists change as one
	 * step. Own packets are dropped and the sender's distance is filled in. The switch handles
	 * Chat packets according to the current state; Message and Video packets are handled after it
	 * in any state.
	 */
	private synchronized void processXmppMessage(final XmppPacket p_pkt) {
		if (p_pkt.FromUser != null) {
			if (p_pkt.FromUser.UserId == m_app.getMe().UserId)
				return;
			p_pkt.FromUser.Distance = Util.getDistanceFromMe(m_app.getMe(), p_pkt.FromUser);
		}
		switch (m_chatStatus) {
		// In Ready only a ChatRequest is acted on; other Chat packets are ignored.
		case ChatStatus_Ready:
			if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatRequest) {

				m_lstChatRequesters.add(p_pkt.FromUser);
				// Non-empty content, "VideoChat" from sendChatRequest, becomes type 1 and empty
				// content becomes 0.
				m_lstChatRequestTypes.add(p_pkt.Content.isEmpty() ? 0 : 1);
				
				m_hUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_chatRequestReceiverListener != null) {
							m_chatRequestReceiverListener.onNewChatRequest(p_pkt.FromUser);
						}
					}
				});

				m_chatStatus = ChatStatus.ChatStatus_WaitAccept;

			}
			break;

		case ChatStatus_Sender_WaitAcept:
			// A busy or refuse reply addressed to us removes that sender from the pending peers;
			// the state returns to Ready only when no peer is left, and the sender listener is
			// told which reply arrived.
			if (p_pkt.Type == PacketType.PacketType_Chat && 
					(p_pkt.SubType == PacketSubType.PacketSubType_ChatBusy ||
					p_pkt.SubType == PacketSubType.PacketSubType_ChatRefuse) &&
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {
				
				boolean w_bIsSelected = false;
				int w_nSelectedIndex = -1;
				for (int i = 0; i < m_lstChatRequestPeers.size(); i++) {
					if (m_lstChatRequestPeers.get(i).UserId == p_pkt.FromUser.UserId) {
						w_bIsSelected = true;
						w_nSelectedIndex = i;
						break;
					}
				}
				if (w_bIsSelected)
					m_lstChatRequestPeers.remove(w_nSelectedIndex);
				if (m_lstChatRequestPeers.isEmpty())
					m_chatStatus = ChatStatus.ChatStatus_Ready;

				m_hUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_chatRequestSenderListener != null) {
							if (p_pkt.SubType == PacketSubType.PacketSubType_ChatBusy)
								m_chatRequestSenderListener.onChatBusy(p_pkt.FromUser);
							else if (p_pkt.SubType == PacketSubType.PacketSubType_ChatRefuse)
								m_chatRequestSenderListener.onChatRefuse(p_pkt.FromUser);
						}
					}
				});
			} else if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatAccept &&
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {
				
				// The first accept starts the chat on the sending side. The state changes before
				// the ChatStart send, so if the send fails the state stays Chatting and no
				// callback is posted.
				m_chatStatus = ChatStatus.ChatStatus_Chatting;

				final int p_nChatAcceptType = p_pkt.Content.isEmpty() ? 0 : 1;

				// ChatStart carries the accept's content back, so the accepting side learns
				// whether the chat is video.
				XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
						XmppPacket.PacketSubType.PacketSubType_ChatStart, m_app.getMe(), p_pkt.FromUser, p_pkt.Content);

				Message w_msg = new Message();
				w_msg.setType(Message.Type.chat);
				w_msg.setTo(getJidName(p_pkt.FromUser));
				w_msg.setBody(w_pkt.toJSONString());

				try {
					m_xmppConnection.sendPacket(w_msg);
				} catch (SmackException.NotConnectedException e) {
					return;
				}

				m_hUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_chatRequestSenderListener != null) {
							m_chatRequestSenderListener.onChatAccept(p_pkt.FromUser, p_nChatAcceptType == 1);
						}
					}
				});
			}
			else if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatRequest) {
				// A request that arrives while our own requests are pending switches this side to
				// the receiving role. The pending peers are dropped without being told.
				m_lstChatRequestPeers.clear();
				m_lstChatRequesters.add(p_pkt.FromUser);
				m_lstChatRequestTypes.add(p_pkt.Content.isEmpty() ? 0 : 1);
				
				m_hUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_chatRequestReceiverListener != null) {
							m_chatRequestReceiverListener.onNewChatRequest(p_pkt.FromUser);
						}
					}
				});

				m_chatStatus = ChatStatus.ChatStatus_WaitAccept;
			}
			break;

		case ChatStatus_WaitAccept:
			if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatRequest) {
				
				// Further requests are appended, so the user can pick among several; the state
				// stays WaitAccept.
				m_lstChatRequesters.add(p_pkt.FromUser);
				m_lstChatRequestTypes.add(p_pkt.Content.isEmpty() ? 0 : 1);
				
				m_hUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_chatRequestReceiverListener != null) {
							m_chatRequestReceiverListener.onNewChatRequest(p_pkt.FromUser);
						}
					}
				});
				
				m_chatStatus = ChatStatus.ChatStatus_WaitAccept;
			} 
			else if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatAccept &&
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {
				// Send Busy Message

				XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
						XmppPacket.PacketSubType.PacketSubType_ChatBusy, m_app.getMe(), p_pkt.FromUser);

				// An accept that arrives after this side has switched to receiving requests is
				// answered with busy.
				Message w_msg = new Message();
				w_msg.setType(Message.Type.chat);
				w_msg.setTo(getJidName(p_pkt.FromUser));
				w_msg.setBody(w_pkt.toJSONString());

				try {
					m_xmppConnection.sendPacket(w_msg);
				} catch (SmackException.NotConnectedException e) {
					return;
				}
			}
			break;

		case ChatStatus_WaitStart:
			// While waiting for ChatStart, new requests get a busy reply. A busy reply from the
			// requester returns to Ready with a toast naming that user. ChatStart enters Chatting,
			// and its non-empty content is reported as a video chat.
			if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatRequest && 
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {

				XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, 
						XmppPacket.PacketSubType.PacketSubType_ChatBusy, m_app.getMe(), p_pkt.FromUser);
				
				Message w_msg = new Message();
				w_msg.setType(Message.Type.chat);
				w_msg.setTo(getJidName(p_pkt.FromUser));
				w_msg.setBody(w_pkt.toJSONString());

				try {
					m_xmppConnection.sendPacket(w_msg);
				} catch (SmackException.NotConnectedException e) {
					return;
				}
			}
			else if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatBusy && 
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {
				m_chatStatus = ChatStatus.ChatStatus_Ready;
				showToast(String.format("%s님이 지금 채팅진행중 이므로 채팅을 시작할수 없습니다.", p_pkt.FromUser.NickName));
			}
			else if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatStart && 
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {
				
				m_chatStatus = ChatStatus.ChatStatus_Chatting;
				
				m_hUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_chatRequestReceiverListener != null) {
							m_chatRequestReceiverListener.onChatStart(p_pkt.FromUser, !p_pkt.Content.isEmpty());
						}
					}
				});
			}
			
			break;

		case ChatStatus_Chatting:
			// During a chat, requests and accepts get a busy reply. ChatEnd returns to Ready. Text
			// and images addressed to us are forwarded; the sender is not compared with the
			// current peer.
			if (p_pkt.Type == PacketType.PacketType_Chat && 
					(p_pkt.SubType == PacketSubType.PacketSubType_ChatRequest ||
					p_pkt.SubType == PacketSubType.PacketSubType_ChatAccept) &&
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {
				
				// Send Busy Message

				XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat,
						XmppPacket.PacketSubType.PacketSubType_ChatBusy, m_app.getMe(), p_pkt.FromUser);

				Message w_msg = new Message();
				w_msg.setType(Message.Type.chat);
				w_msg.setTo(getJidName(p_pkt.FromUser));
				w_msg.setBody(w_pkt.toJSONString());

				try {
					m_xmppConnection.sendPacket(w_msg);
				} catch (SmackException.NotConnectedException e) {
					return;
				}
			}
			else if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatEnd &&
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {
				m_chatStatus = ChatStatus.ChatStatus_Ready;
				
				m_hUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_chattingListener != null) {
							m_chattingListener.onChatEnd(p_pkt.FromUser);
						}
					}
				});
			}
			else if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatText &&
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {
				
				m_hUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_chattingListener != null) {
							m_chattingListener.onNewChatText(p_pkt.FromUser, p_pkt.Content);
						}
					}
				});
			}
			else if (p_pkt.Type == PacketType.PacketType_Chat && p_pkt.SubType == PacketSubType.PacketSubType_ChatImage &&
					m_app.getMe().UserId == p_pkt.ToUser.UserId) {
				
				m_hUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_chattingListener != null) {
							m_chattingListener.onNewChatImage(p_pkt.FromUser, p_pkt.Content);
						}
					}
				});
			}
			break;
			
		default:
			break;
		}
		
		// Direct messages are handled in every chat state. The blocked-user check runs inside the
		// posted runnable, and each messaging listener receives the message in list order.
		if (p_pkt.Type == PacketType.PacketType_Message && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
			m_hUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!m_app.getDbManager().isBlockUser(p_pkt.FromUser)) {
						for (MessagingListener w_ml : m_lstMessagingListeners) {
							if (p_pkt.SubType == PacketSubType.PacketSubType_MessageText) {
								w_ml.onNewMessageText(p_pkt.FromUser, p_pkt.Content);
							} else if (p_pkt.SubType == PacketSubType.PacketSubType_MessageImage) {
								w_ml.onNewMessageImage(p_pkt.FromUser, p_pkt.Content);
							}
						}
					}
				}
			});
		}else if (p_pkt.Type == PacketType.PacketType_Video && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
			// The direct video listener is always told first. If the user has video notifications
			// on and the sender is not blocked, the content goes to the messaging listeners only
			// when no chat or sender listener is set. With notifications off, an unblocked sender
			// gets "0". A blocked sender gets no reply.
			m_hUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (m_DirectVideoListener != null) {
						m_DirectVideoListener.onEndDirectVideo();
					}

					if(m_app.getMe().NotifyDVideo && !(m_app.getDbManager().isBlockUser(p_pkt.FromUser))){
						if(m_chattingListener==null && m_chatRequestSenderListener == null){
                            // For example, with directVideo true, content "555" is answered with
                            // "100", while "cancel_001" is still forwarded. With directVideo
                            // false, any content is forwarded.
                            if(!directVideo || "0".equals(p_pkt.Content)|| "100".equals(p_pkt.Content) || "1004".equals(p_pkt.Content) || "cancel_001".equals(p_pkt.Content) || "cancel_002".equals(p_pkt.Content) || "cancel_003".equals(p_pkt.Content) || "cancel_004".equals(p_pkt.Content)){
                                for (MessagingListener w_ml : m_lstMessagingListeners) {
                                    w_ml.onNewMessageVideo(p_pkt.FromUser, p_pkt.Content);
                                }
                            }else{
                                sendDirectVideo(p_pkt.FromUser, "100");
                            }
						}else{
							sendDirectVideo(p_pkt.FromUser, "100");
						}
					} else if(!(m_app.getDbManager().isBlockUser(p_pkt.FromUser))) {
						sendDirectVideo(p_pkt.FromUser, "0");
					}
				}


			});

		}
	}
	
	/**
	 * Works in any chat status. While no connection exists, nothing is sent and the method still
	 * returns true.
	 */
	public boolean sendMessageText(UserInfo p_toUserInfo, String p_strContent) {
		XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Message, 
				XmppPacket.PacketSubType.PacketSubType_MessageText, m_app.getMe(), p_toUserInfo, p_strContent);

		Message w_msg = new Message();
		w_msg.setType(Message.Type.chat);
		w_msg.setTo(getJidName(p_toUserInfo));
		w_msg.setBody(w_pkt.toJSONString());

		try {
			if (m_xmppConnection != null) {
				m_xmppConnection.sendPacket(w_msg);
			}
		} catch (SmackException.NotConnectedException e) {
			return false;
		}
		return true;
	}
	/**
	 * Works in any chat status; the image URL travels as the packet content.
	 */
	public boolean sendMessageImage(UserInfo p_toUserInfo, String p_strImageUrl) {
		XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Message, 
				XmppPacket.PacketSubType.PacketSubType_MessageImage, m_app.getMe(), p_toUserInfo, p_strImageUrl);

		Message w_msg = new Message();
		w_msg.setType(Message.Type.chat);
		w_msg.setTo(getJidName(p_toUserInfo));
		w_msg.setBody(w_pkt.toJSONString());

		try {
			m_xmppConnection.sendPacket(w_msg);
		} catch (SmackException.NotConnectedException e) {
			return false;
		}
		return true;
	}
	/**
	 * The parameter is sent as the packet content. After a successful send, any value other than
	 * "0" or "100" sets directVideo, and this class never sets it back to false.
	 */
	public boolean sendDirectVideo(UserInfo p_toUserInfo, String roomId) {
		XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Video,
				XmppPacket.PacketSubType.PacketSubType_Video, m_app.getMe(), p_toUserInfo, roomId);

		Message w_msg = new Message();
		w_msg.setType(Message.Type.chat);
		w_msg.setTo(getJidName(p_toUserInfo));
		w_msg.setBody(w_pkt.toJSONString());

		try {
			m_xmppConnection.sendPacket(w_msg);
		} catch (SmackException.NotConnectedException e) {
			return false;
		}

		if("0".equals(roomId)||"100".equals(roomId)){

		}else{
			directVideo=true;
		}

		return true;
	}

	/**
	 * The address is "UserId@host", where host is the first configured server address, for example
	 * UserId 1007 gives "1007@" followed by that host.
	 */
	private String getJidName(UserInfo p_userInfo) {
		return String.format("%d@%s", p_userInfo.UserId, m_xmppConfiguration.getHostAddresses().get(0).getFQDN());
	}
	/**
	 * Posting through the handler lets the packet thread show a toast, since the toast is made on
	 * the handler's thread.
	 */
	private void showToast(final String p_strMessage) {
		m_hUIHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(m_app, p_strMessage, Toast.LENGTH_LONG).show();
			}
		});
	}
}
