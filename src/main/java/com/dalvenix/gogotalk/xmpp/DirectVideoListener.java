/*
 * One callback with no arguments, signalling that direct video has ended.
 */
package com.dalvenix.gogotalk.xmpp;

public interface DirectVideoListener
{
	void onEndDirectVideo();
}
