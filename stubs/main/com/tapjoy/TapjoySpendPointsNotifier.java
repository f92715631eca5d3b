package com.tapjoy;

/** Stand-in for the Tapjoy SDK (ad service): told how spending points went. */
public interface TapjoySpendPointsNotifier
{
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String errorResponse);
}
