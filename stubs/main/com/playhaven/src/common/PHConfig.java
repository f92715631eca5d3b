package com.playhaven.src.common;

/** Stand-in for the PlayHaven SDK (ad service): the game's credentials. */
public class PHConfig
{
	public static String token;
	public static String secret;
	public static boolean precache = true;
}
