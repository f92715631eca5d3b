package com.facebook.android;

/** Stand-in for the Facebook SDK (sign-in service): the bridge only declares a field of it. */
public class AsyncFacebookRunner
{
}
