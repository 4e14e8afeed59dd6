/*
 * Holds one chat, message or video packet between two users and converts it to and from JSON. Type
 * and subtype travel as enum ordinals, both users as nested objects, the content as a string, and
 * a send time is added on output. toJSONString and fromJSONString are the two ends, and on JSON
 * errors they return an empty string or null respectively.
 */
package com.dalvenix.gogotalk.xmpp;

import com.dalvenix.gogotalk.data.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppPacket
{
	/**
	 * Ordinals are the wire values, so reordering or inserting constants changes the meaning of
	 * packets already exchanged.
	 */
	public static enum PacketType
	{
		PacketType_Chat,
		PacketType_Message,
		PacketType_Video,
	};
	
	public static enum PacketSubType
	{
		PacketSubType_ChatRequest,
		PacketSubType_ChatAccept,
		PacketSubType_ChatRefuse,
		PacketSubType_ChatStart,
		PacketSubType_ChatEnd,
		PacketSubType_ChatBusy,
		PacketSubType_ChatText,
		PacketSubType_ChatImage,
		PacketSubType_MessageText,
		PacketSubType_MessageImage,
		PacketSubType_Video
	};
	
	public PacketType Type;
	public PacketSubType SubType;
	public UserInfo FromUser;
	public UserInfo ToUser;
	public String Content;
	
	/**
	 * Packets without a body carry an empty content string.
	 */
	public XmppPacket(PacketType p_packetType, PacketSubType p_packetSubType,
			UserInfo p_fromUser, UserInfo p_toUser) 
	{
		Type = p_packetType;
		SubType = p_packetSubType;
		FromUser = p_fromUser;
		ToUser = p_toUser;
		Content = "";
	}

	public XmppPacket(PacketType p_packetType, PacketSubType p_packetSubType,
			UserInfo p_fromUser, UserInfo p_toUser, String p_strContent) 
	{
		Type = p_packetType;
		SubType = p_packetSubType;
		FromUser = p_fromUser;
		ToUser = p_toUser;
		Content = p_strContent;
	}

	private JSONObject toJSONObject()
	{
		JSONObject jsonObj = new JSONObject();
		// Pattern with minutes, a space, then unpadded seconds in the Korean locale. send_time is
		// written but fromJSONString does not read it.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm s", Locale.KOREA);
		
		try {
			jsonObj.put("type", new Integer(Type.ordinal()));
			jsonObj.put("subtype", new Integer(SubType.ordinal()));
			jsonObj.put("from_user", FromUser.toJSONObject());
			jsonObj.put("to_user", ToUser.toJSONObject());
			jsonObj.put("content", Content);
			jsonObj.put("send_time", format.format(new Date()));

			return jsonObj;
		} catch (JSONException e) {
			// A null result here makes toJSONString return an empty string.
			return null;
		}
	}

	public String toJSONString()
	{
		JSONObject jsonObj = toJSONObject();
		
		if(jsonObj == null) return "";
		
		return jsonObj.toString();
	}

	public static XmppPacket fromJSONString(String p_strJson)
	{
		try 
		{
			JSONObject plainObj = new JSONObject(p_strJson);
			
			int nType = plainObj.getInt("type");
			int nSubType = plainObj.getInt("subtype");
			
			// With org.json, a missing key throws JSONException rather than returning null, so a
			// packet lacking either user parses to null.
			JSONObject jsonUserObj = plainObj.getJSONObject("from_user");
			UserInfo fromUserInfo = jsonUserObj == null ?
					null : UserInfo.fromJSONObject(jsonUserObj);

			jsonUserObj = plainObj.getJSONObject("to_user");
			UserInfo toUserInfo = jsonUserObj == null ?
					null : UserInfo.fromJSONObject(jsonUserObj);
					
			String strContent = plainObj.getString("content");

			// An out-of-range ordinal, such as subtype 11 when there are 11 constants, throws
			// ArrayIndexOutOfBoundsException, which is caught below and yields null.
			XmppPacket xmppPacket = new XmppPacket(
				PacketType.values()[nType],
				PacketSubType.values()[nSubType],
				fromUserInfo,
				toUserInfo,
				strContent);
			
			return xmppPacket;
		} 
		catch (JSONException e) {
			return null;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}
}
