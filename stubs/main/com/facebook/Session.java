package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Session (sign-in service, no network). Logging in starts
 * LOGIN_ACTIVITY for result; the result handed to onActivityResult opens the session with the
 * token it carries (EXTRA_TOKEN, EXTRA_EXPIRES_IN seconds) or fails it. An opened session's token
 * is kept in the app's preferences until closeAndClearTokenInformation.
 */
public class Session
{
	public static final String LOGIN_ACTIVITY = "com.facebook.LoginActivity";
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_EXPIRES_IN = "expires_in";
	public static final String EXTRA_ERROR = "error";
	public static final int LOGIN_REQUEST_CODE = 0xface;
	private static final String PREFS = "com.facebook.token";

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder
	{
		private final Context mContext;
		private String mApplicationId;

		public Builder(Context context)
		{
			mContext = context;
		}

		public Builder setApplicationId(String applicationId)
		{
			mApplicationId = applicationId;
			return this;
		}

		public Session build()
		{
			return new Session(mContext, mApplicationId);
		}
	}

	public static class OpenRequest
	{
		final Activity mActivity;
		StatusCallback mCallback;
		List<String> mPermissions;

		public OpenRequest(Activity activity)
		{
			mActivity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			mCallback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions)
		{
			mPermissions = permissions;
			return this;
		}
	}

	private static Session sActive;

	private final SharedPreferences mPrefs;
	private final String mApplicationId;
	private SessionState mState;
	private OpenRequest mRequest;

	Session(Context context, String applicationId)
	{
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mApplicationId = applicationId;
		mState = getAccessToken() != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession()
	{
		return sActive;
	}

	public static void setActiveSession(Session session)
	{
		sActive = session;
	}

	public SessionState getState()
	{
		return mState;
	}

	public String getAccessToken()
	{
		return mPrefs.getString(EXTRA_TOKEN, null);
	}

	public Date getExpirationDate()
	{
		return new Date(mPrefs.getLong(EXTRA_EXPIRES_IN, 0));
	}

	/**
	 * Unlike the SDK's Session, which throws when opened from any state but CREATED or
	 * CREATED_TOKEN_LOADED, this stub opens again from any state.
	 */
	public void openForPublish(OpenRequest request)
	{
		mRequest = request;
		if (mState == SessionState.CREATED_TOKEN_LOADED)
		{
			finish(SessionState.OPENED, null);
			return;
		}
		mState = SessionState.OPENING;
		Intent login = new Intent().setClassName(request.mActivity, LOGIN_ACTIVITY)
				.putExtra("client_id", mApplicationId)
				.putExtra("scope", String.join(",", request.mPermissions));
		request.mActivity.startActivityForResult(login, LOGIN_REQUEST_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode != LOGIN_REQUEST_CODE || mState != SessionState.OPENING)
			return false;
		String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null)
		{
			long expires = System.currentTimeMillis() + 1000L * data.getLongExtra(EXTRA_EXPIRES_IN, 0);
			mPrefs.edit().putString(EXTRA_TOKEN, token).putLong(EXTRA_EXPIRES_IN, expires).commit();
			finish(SessionState.OPENED, null);
		}
		else
		{
			String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
			finish(SessionState.CLOSED_LOGIN_FAILED, new Exception(error != null ? error : "Login canceled"));
		}
		return true;
	}

	/**
	 * Here the state becomes CLOSED without calling the request's callback, while the SDK's
	 * Session notifies its status callbacks of this change.
	 */
	public void closeAndClearTokenInformation()
	{
		mPrefs.edit().clear().commit();
		mState = SessionState.CLOSED;
	}

	private void finish(SessionState state, Exception exception)
	{
		mState = state;
		if (mRequest.mCallback != null)
			mRequest.mCallback.call(this, state, exception);
	}
}
