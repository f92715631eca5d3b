package com.Nornetia.Android;

/**
 * The game's settings. The Play public key that signs its purchases is not part of this project,
 * so no purchase passes verification here.
 */
public class ClawConfig
{
	public static String getLicenseKey()
	{
		return "";
	}
}
