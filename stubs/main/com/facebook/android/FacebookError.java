package com.facebook.android;

/** Stand-in for the Facebook SDK (sign-in service): an error the service reports. */
public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
