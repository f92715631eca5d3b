package com.norlania;

import com.norlania.playhaven.GLPlayHaven;
import com.norlania.tapjoy.AndroidTapjoy;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native engine (C++ through JNI, not part of this project). Robolectric
 * shadows, listed in robolectric.properties, receive the bridges' native calls, most of them on
 * the GL thread, and keep each as "name(arguments)" in calls.
 */
public class NativeEngine
{
	public static final List<String> calls = new ArrayList<String>();

	static void receive(String call)
	{
		synchronized (calls)
		{
			calls.add(call);
			calls.notifyAll();
		}
	}

	/** Waits up to five seconds for the call; true once it has come. */
	public static boolean waitFor(String call) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		synchronized (calls)
		{
			while (!calls.contains(call))
			{
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return false;
				calls.wait(left);
			}
			return true;
		}
	}

	@Implements(AndroidTapjoy.class)
	public static class Tapjoy
	{
		@Implementation
		protected static void nativeOnPointsUpdate(int pointTotal)
		{
			receive("nativeOnPointsUpdate(" + pointTotal + ")");
		}
	}

	@Implements(AndroidFacebook.class)
	public static class Facebook
	{
		@Implementation
		protected static void OnFacebookLogin(boolean loggedIn)
		{
			receive("OnFacebookLogin(" + loggedIn + ")");
		}

		@Implementation
		protected static void OnFacebookLogout(boolean loggedOut)
		{
			receive("OnFacebookLogout(" + loggedOut + ")");
		}

		@Implementation
		protected static void OnFacebookShareResponse(boolean success)
		{
			receive("OnFacebookShareResponse(" + success + ")");
		}

		@Implementation
		protected static void OnFacebookPermission(boolean success)
		{
			receive("OnFacebookPermission(" + success + ")");
		}

		@Implementation
		protected static void OnFacebookShareAction(boolean success)
		{
			receive("OnFacebookShareAction(" + success + ")");
		}
	}

	@Implements(AndroidInAppPurchase.class)
	public static class InAppPurchase
	{
		@Implementation
		protected static void nativeOnInAppPurchaseComplete(String id, boolean success)
		{
			receive("nativeOnInAppPurchaseComplete(" + id + ", " + success + ")");
		}
	}

	@Implements(GLPlayHaven.class)
	public static class PlayHaven
	{
		@Implementation
		protected static void MakePurchase(String productID)
		{
			receive("MakePurchase(" + productID + ")");
		}
	}
}
