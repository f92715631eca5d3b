package com.playhaven.src.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the PlayHaven SDK's requests (ad service, no network): send() keeps the request,
 * with the token and secret it was signed with, in sent.
 */
public class PHAPIRequest
{
	public interface Delegate
	{
		void requestSucceeded(PHAPIRequest request, JSONObject responseData);
		void requestFailed(PHAPIRequest request, Exception e);
	}

	public static final List<PHAPIRequest> sent = new ArrayList<PHAPIRequest>();

	public String token;
	public String secret;

	public PHAPIRequest(Context context)
	{
	}

	public void send()
	{
		token = PHConfig.token;
		secret = PHConfig.secret;
		sent.add(this);
	}
}
