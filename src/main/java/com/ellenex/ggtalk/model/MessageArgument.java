/*
 * Carries a notification's extra values: arg1 holds the native argument and stringArg the
 * description.
 */
package com.ellenex.ggtalk.model;

public class MessageArgument
{
	public long arg1;
	public long arg2;
	public String stringArg;	
}
