/*
 * Checks AndroidFacebook: login through the SDK's login activity, a token kept in the active
 * Session so that a new bridge logs in without a screen, posting a feed dialog, logout, the error
 * dialogs built from the texts the game set, and the reports it passes to NativeEngine. Each test
 * starts with no active Session and a new bridge, as a new process would. waitFor is used where a
 * report may arrive after the call returns.
 */
package com.norlania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class AndroidFacebookTest extends GameTest
{
	private AndroidFacebook facebook;

	@Before
	public void newProcess()
	{
		Session.setActiveSession(null);
		facebook = new AndroidFacebook();
	}

	/** The user finishes the login screen that LogIn started. */
	private void finishLogin(int resultCode, Intent data)
	{
		// LogIn must have started Session.LOGIN_ACTIVITY for a result; the result received here
		// reaches the bridge through ClawActivity.onActivityResult and its listeners.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Session.LOGIN_ACTIVITY, login.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(login.intent, resultCode, data);
	}

	private void sendNotification()
	{
		facebook.SendNotification("Norlania", "https://example.org/game", "caption", "description", "https://example.org/p.png");
	}

	@Test
	public void logsInKeepsTheTokenPostsAndLogsOut() throws Exception
	{
		facebook.Initialize("1234");
		facebook.LogIn();
		// A token with an expiry of 3600 seconds, as the login screen returns on success.
		finishLogin(Activity.RESULT_OK, new Intent().putExtra(Session.EXTRA_TOKEN, "token").putExtra(Session.EXTRA_EXPIRES_IN, 3600L));
		assertTrue(NativeEngine.waitFor("OnFacebookLogin(true)"));

		// Drop the Session and make a new bridge: Initialize alone must log in again from the
		// stored token, with no login screen started.
		Session.setActiveSession(null);
		NativeEngine.calls.clear();
		facebook = new AndroidFacebook();
		facebook.Initialize("1234");
		assertTrue(NativeEngine.waitFor("OnFacebookLogin(true)"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		NativeEngine.calls.clear();
		sendNotification();
		// Posting while logged in reports the login again and opens a feed dialog carrying the
		// link given.
		assertTrue(NativeEngine.waitFor("OnFacebookLogin(true)"));
		assertEquals("https://example.org/game", Facebook.sentDialogs.get(Facebook.sentDialogs.size() - 1).getString("link"));

		facebook.LogOut();
		assertTrue(NativeEngine.waitFor("OnFacebookLogout(true)"));
		// Logout keeps an active Session but clears its token.
		assertNull(Session.getActiveSession().getAccessToken());
	}

	@Test
	public void aFailedLoginAndAPostWithoutLoginShowTheirDialogs()
	{
		facebook.SetErrorText("Oops", "Could not post", "Could not log in");
		facebook.SetButtonText("Fine");
		facebook.Initialize("1234");
		facebook.LogIn();
		// A cancelled login shows the "Login failed" dialog rather than the texts set above.
		finishLogin(Activity.RESULT_CANCELED, null);
		assertEquals("Login failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Posting without a login shows the post error with the title, message and button text set
		// above.
		sendNotification();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Oops", shadowOf(error).getTitle());
		assertEquals("Could not post", shadowOf(error).getMessage());
		assertEquals("Fine", error.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void reportsReachTheEngine() throws Exception
	{
		facebook.PostSent(true);
		facebook.Permissions(false);
		facebook.PostAction(true);
		assertTrue(NativeEngine.waitFor("OnFacebookShareResponse(true)"));
		assertTrue(NativeEngine.waitFor("OnFacebookPermission(false)"));
		assertTrue(NativeEngine.waitFor("OnFacebookShareAction(true)"));
	}
}
