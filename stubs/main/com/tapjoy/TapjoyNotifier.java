package com.tapjoy;

/** Stand-in for the Tapjoy SDK (ad service): told the points balance. */
public interface TapjoyNotifier
{
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String errorResponse);
}
