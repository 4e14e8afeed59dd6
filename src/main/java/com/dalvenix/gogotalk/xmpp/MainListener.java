/*
 * Callbacks that select a tab by its index and report whether an ad was received.
 */
package com.dalvenix.gogotalk.xmpp;

public interface MainListener
{
	public void setTabhost(int p_nTabIndex);
	
	public void onReceiveAd();
	public void onFailedToReceiveAd();
}
