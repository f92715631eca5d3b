/*
 * Connects native game code to the Facebook Android SDK: opening and closing a publish-capable
 * session, and showing the feed dialog. The constructor registers the instance as a singleton and
 * as an activity listener, and Initialize builds or reuses the active Session plus a legacy
 * Facebook object. Login and dialog work is posted to the UI thread, while results reach native
 * code through runnables queued on the GLSurfaceView that is the layout's first child. Initialize
 * must run before onActivityResult or Save, because both dereference m_session, which is null
 * until then.
 */
package com.norlania;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.Arrays;

public class AndroidFacebook implements ClawActivityListener
{

	/**
	 * Integer codes chosen by the caller of FacebookRequest and SendResponse to select a switch
	 * branch; RequestType_NONE is -1 so it cannot collide with the 0 to 11 range.
	 */
	private final static int RequestType_USER_INFO = 		0;
	private final static int RequestType_USER_APP_FRIENDS =	1;
	private final static int RequestType_USER_FRIENDS =		2;
	private final static int RequestType_USER_GET_SCORES=	3;
	private final static int RequestType_USER_SET_SCORE = 	4;
	private final static int RequestType_USER_PERMISSIONS = 5;
	private final static int RequestType_USER_DELETE_SCORE = 6;
	private final static int RequestType_USER_DELETE_ALL_SCORE = 7;
	private final static int RequestType_USER_GET_GIFTS = 8;
	private final static int RequestType_USER_GET_INACTIVE_FRIENDS = 9;
	private final static int RequestType_USER_SEND_GIFT = 10;
	private final static int RequestType_USER_SEND_MULTI_GIFT = 11;
	private final static int RequestType_NONE = -1;

	/**
	 * Set by each constructor call, so the most recently built instance wins; the dialog listeners
	 * use it to show errors.
	 */
	public static AndroidFacebook sInstance;

	private SharedPreferences m_prefs;
	Facebook	 m_facebook;
    AsyncFacebookRunner m_asyncRunner;
    Session m_session;


	/**
	 * Defaults shown until SetButtonText or SetErrorText replace them.
	 */
	private String m_okText = "Ok";
	private String m_errorTitle = "Error";
	private String m_loginErrorText = "Login to Facebook failed. Please try again later";
	private String m_errorText = "Failed to post to Facebook";

	private String APP_ID;

	private boolean m_userCheckingOngoing = false;
	private boolean m_userFriendsCheckingOngoing = false;
	private boolean m_userScoresCheckingOngoing = false;

	public boolean m_permissionsAccepted;

	
	/**
	 * Registering with ClawActivityCommon is what routes activity callbacks such as
	 * onActivityResult to this object.
	 */
	public AndroidFacebook()
	{
		sInstance = this;
		ClawActivityCommon.AddListener(this);
	}
	
	public void Initialize(String app_id)
	{
		APP_ID=app_id;

		Log.d("AndroidFacebook","STARTING!!! app id : " + APP_ID);

		m_session = CreateSession();
		m_facebook = new Facebook(app_id);

		if (m_session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
		{
			//opens a session based on the existing token(result of a previous app session)
			LogIn();

		}
	}

	/**
	 * Reuses the process-wide active session unless it is null or closed, in which case it builds
	 * one bound to the activity and APP_ID and makes it active, so APP_ID must already be set.
	 */
	private Session CreateSession() {
		Session activeSession = Session.getActiveSession();
		if (activeSession == null || activeSession.getState().isClosed()) {
			Log.d("AndroidFacebook.CreateSession()","app id is " + APP_ID);

			activeSession = new Session.Builder(ClawActivityCommon.mActivity).setApplicationId(APP_ID).build();
			Session.setActiveSession(activeSession);
		}
		return activeSession;
	}
	
	/**
	 * Opens the active session for publishing with the publish_actions permission, on the UI
	 * thread. On success the callback copies the session token into the legacy Facebook object,
	 * which SendNotification's dialog uses, and then reports login state to native code through
	 * Save.
	 */
	public void LogIn()
	{
				
		Runnable r = new Runnable() 
		{
            public void run() 
            {
    			Session.StatusCallback statusCallback = new Session.StatusCallback() 
    			{
    	            @Override
    	            public void call(Session session, SessionState state, Exception exception) 
    	            {
    	            	if(exception != null)
    	            	{
    	            		new AlertDialog.Builder(ClawActivityCommon.mActivity).setTitle("Login failed").setMessage(exception.getMessage()).setPositiveButton("OK", null).show();

    	    				// SESSION FAILED!
    	            		m_session = CreateSession();
    	    				Log.d("AndroidFacebook.LogIn()","SomethingWentWrong!!!");
    				   	}
    	            	else
    	            	{
        					m_facebook.setAccessToken(m_session.getAccessToken());
        					// getTime converts the expiry Date to epoch milliseconds.
        					m_facebook.setAccessExpires(m_session.getExpirationDate().getTime());
        					Log.d("AndroidFacebook","no exception");
        					Save();
    	            	}
    	            }
    			};
				
				Session.OpenRequest request = new Session.OpenRequest(ClawActivityCommon.mActivity);
				request.setCallback(statusCallback);
				request.setPermissions(Arrays.asList("publish_actions"));

				// This is the session CreateSession registered as active, which is also m_session,
				// so the callback's m_session reads refer to the same object.
				Session session = Session.getActiveSession();
				session.openForPublish(request);

				Log.d("AndroidFacebook","Logging in");
            }
		};
		
		ClawActivityCommon.mActivity.runOnUiThread(r);
		
	}
	
	/**
	 * Posts to the UI thread so it can be called from listener callbacks; the title and button
	 * text are read when the dialog is built, so later setter calls affect later dialogs.
	 */
	void ShowError( String text )
	{
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
				AlertDialog.Builder builder = new AlertDialog.Builder(ClawActivityCommon.mActivity);
				builder.setTitle(m_errorTitle);
				builder.setMessage(text);
				builder.setPositiveButton(m_okText, null);
				builder.create().show();
            }
		});
	}
	
	/**
	 * Clears the cached token only if the session is open, and ignores any exception, including
	 * m_session still being null. Native code is then told the logout succeeded in every case.
	 */
	public void LogOut()
	{				
		
		try
		{

			if (m_session.getState().isOpened()) {
				m_session.closeAndClearTokenInformation();
			}
		} catch (Exception e){
			
		}
		
		// The GL view is taken as child 0 of the layout; the cast fails if another view type sits
		// there. The same lookup appears in every GL-thread dispatcher below.
		final GLSurfaceView glView = (GLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
    	glView.queueEvent(new Runnable()
    	{
    		public void run()
    		{
    			OnFacebookLogout( true );
    		}
    	});
	}
	
	/**
	 * Only USER_INFO has a case, and it just breaks; other codes match nothing, and nData is not
	 * read.
	 */
	public void FacebookRequest(int nRequestType, final int nData)
	{
		
		switch(nRequestType)
		{
		case RequestType_USER_INFO:
		{
			
			break;
		}
		
	
		}
		
	}
	
	
	/**
	 * Builds a feed dialog from the five strings on the UI thread. Completion calls Save, so
	 * native code receives the login state rather than a share result. Both error paths show
	 * m_errorText, and cancel does nothing.
	 */
	public void SendNotification( String name, 
    final String url, final String caption, final String description , final String picture)
    {		
    	Log.d("AndroidFacebook", "SendnOTIFICATION");
		
		Runnable r = new Runnable() 
		{
            public void run() 
            {
				Bundle params = new Bundle();
		        params.putString("name", name);
		        params.putString("link", url);
		        params.putString("picture", picture);
		        params.putString("caption", caption);
		        params.putString("description", description);
		        
                m_facebook.dialog(ClawActivityCommon.mActivity, "feed", params, new Facebook.DialogListener()
            	{
				    public void onComplete(Bundle values)
                    {
				    	Save();
				    	
    					Log.d("AndroidFacebook", "complete");
    				}

					public void onFacebookError(FacebookError e) 
                    {
    					Log.d("AndroidFacebook", "Facebook error");
                        sInstance.ShowError(m_errorText);
    				}
					
    				@Override
    				public void onError(DialogError e) 
                    {
    					Log.d("AndroidFacebook", "errorrrrr");
                        sInstance.ShowError(m_errorText);
    				}
    				
    				public void onCancel() 
                    {
    				}    				
    			});
                
                
            }
		};
		
		ClawActivityCommon.mActivity.runOnUiThread(r);
        
    }
	
	
	/**
	 * Hands the login activity's result to the session so the openForPublish flow can finish and
	 * fire LogIn's status callback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_session.onActivityResult(ClawActivityCommon.mActivity, requestCode, resultCode, data);
		Log.d("AndroidFacebook","activity result");
	}
	
	
	/**
	 * isOpened is sampled on the calling thread before queueing, so native code sees the session
	 * state at the moment Save ran, not when the GL thread reaches the runnable.
	 */
	public void Save()
	{
				
		Log.d("AndroidFacebook", "SAVE: " + m_session.getState().isOpened());
		final boolean sessionOpened = m_session.getState().isOpened();
		Runnable r = new Runnable()
		{
            public void run() 
            {
            	OnFacebookLogin(sessionOpened);
            	Log.d("AndroidFacebook", "OnFacebookLogin");
            }
		};
		

		GLSurfaceView glView = (GLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
		glView.queueEvent(r);
	}
	
	
	
	/**
	 * Each branch queues a Runnable with an empty body on the GL thread; APP_FRIENDS and
	 * GET_SCORES share one branch, and every other code goes to default.
	 */
	public void SendResponse( final int requestId )
	{
		final GLSurfaceView glView = (GLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
		
		switch(requestId)
		{
			case RequestType_USER_INFO:
			{
				glView.queueEvent(new Runnable()
		    	{
		    		public void run()
		    		{
		    		}
		    	});
			
			
				break;
			}
			case RequestType_USER_APP_FRIENDS:
			case RequestType_USER_GET_SCORES:
			{
				glView.queueEvent(new Runnable()
		    	{
		    		public void run()
		    		{
		    		}
		    	});
				break;
			}
			case RequestType_USER_GET_INACTIVE_FRIENDS:
			{
				glView.queueEvent(new Runnable()
		    	{
		    		public void run()
		    		{
		    		}
		    	});
				break;
			}
			default:
			{							
				glView.queueEvent(new Runnable()
		    	{
		    		public void run()
		    		{
		    		}
		    	});
	
			}
		}
	}
	


	/**
	 * Like Permissions and PostAction, forwards one boolean to a native callback on the GL thread;
	 * the parameter is final so the runnable can capture it.
	 */
	public void PostSent( final boolean success)
	{
    	final GLSurfaceView glView = (GLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
    	glView.queueEvent(new Runnable()
    	{
    		public void run()
    		{
    	    	OnFacebookShareResponse(success);
    		}
    	});
	}
	
	public void SetButtonText(String okText)
	{
		m_okText = okText;
	}
	
	public void SetErrorText(String errorTitle, String errorText, String loginErrorText)
	{
		m_errorTitle = errorTitle;
		m_errorText = errorText;	
		m_loginErrorText = loginErrorText;
		
	}
	
	public void Permissions( final boolean success )
	{
    	final GLSurfaceView glView = (GLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
    	
    	glView.queueEvent(new Runnable()
    	{
    		public void run()
    		{
    			OnFacebookPermission(success);
    		}
    	});
    	
	}
	
	public void PostAction( final boolean success )
	{
    	final GLSurfaceView glView = (GLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);

    	glView.queueEvent(new Runnable()
    	{
    		public void run()
    		{
    			OnFacebookShareAction(success);
    		}
    	});		
	}
	
	/**
	 * The Java side invokes the ones it calls only from runnables queued with glView.queueEvent,
	 * so native handlers run on the renderer thread.
	 */
	private static native void	OnFacebookLogin(boolean loggedIn);
	private static native void	OnFacebookLogout(boolean loggedOut);
	private static native void	OnFacebookShareResponse(boolean success);
	private static native void	OnFacebookSharePhotoResponse(boolean success);
	private static native void  OnFacebookPermission(boolean success);
	private static native void  OnFacebookShareAction(boolean success);
}
