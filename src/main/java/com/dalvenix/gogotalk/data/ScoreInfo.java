/*
 * Two sets of int constants: type codes 0 to 15 that name point events, and S_-prefixed point
 * amounts for the events of the same name. Amounts pair with types by name, not by value.
 */
package com.dalvenix.gogotalk.data;

public class ScoreInfo 
{
	// The below is the types of point setting.
	public static final int		LOGIN					= 0;
	/**
	 * Type codes run in steps of one from LOGIN at 0, so each event has a distinct code.
	 */
	public static final int 	TALK_REGISTER 			= 1;
	public static final int 	ZZAL_REGISTER			= 2;
	public static final int 	ZZAL_RECOMMEND			= 3;
	public static final int 	POINTED_MSG_SEND		= 4;
	public static final int 	POINTED_MSG_RECV		= 5;
	public static final int 	ACCEPTED_CHATTING_REQEST = 6;
	public static final int		RECVED_CHATTING_REQEST	= 7;
	public static final int 	VIDEO_CHATTING_SEND		= 8;
	public static final int 	VIDEO_CHATTING_RECV		= 9;
	public static final int 	CHARGE					= 10;
	public static final int 	ADD_FRIEND				= 11;
	public static final int		BE_ADDED_FRIEND			= 12;
	public static final int		BE_BLOCKED				= 13;
	public static final int		BE_REPORTED				= 14;
	/**
	 * ADMIN is the only type code with no S_ amount to pair with.
	 */
	public static final int     ADMIN                   = 15;
	
	// The below is the point of types
	public static final int		S_LOGIN					= 5;
	/**
	 * Most events are worth 1 point; only login, recommending and the two pointed-message events
	 * are worth more.
	 */
	public static final int 	S_TALK_REGISTER 		= 1;
	public static final int 	S_ZZAL_REGISTER			= 1;
	public static final int 	S_ZZAL_RECOMMEND		= 3;
	public static final int 	S_POINTED_MSG_SEND		= 3;
	public static final int 	S_POINTED_MSG_RECV		= 5;
	public static final int 	S_ACCEPTED_CHATTING_REQEST = 1;
	public static final int		S_RECVED_CHATTING_REQEST	= 1;
	public static final int 	S_VIDEO_CHATTING_SEND	= 1;
	public static final int 	S_VIDEO_CHATTING_RECV	= 1;
	public static final int 	S_CHARGE				= 1;
	public static final int 	S_ADD_FRIEND			= 1;
	public static final int		S_BE_ADDED_FRIEND		= 1;
	/**
	 * The two negative amounts take points away: being blocked costs 10 and being reported costs
	 * 5.
	 */
	public static final int		S_BE_BLOCKED			= -10;
	public static final int		S_BE_REPORTED			= -5;
    
}
