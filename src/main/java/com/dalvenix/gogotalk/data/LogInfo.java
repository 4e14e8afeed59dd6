/*
 * Plain log entry with text content, a date kept as a string, and an integer value.
 */
package com.dalvenix.gogotalk.data;

public class LogInfo
{
	public String content;
	public String date;
	public int value;
}
