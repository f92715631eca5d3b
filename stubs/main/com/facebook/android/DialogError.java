package com.facebook.android;

/** Stand-in for the Facebook SDK (sign-in service): a dialog that failed to load. */
public class DialogError extends Throwable
{
}
