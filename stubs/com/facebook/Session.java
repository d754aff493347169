/*
 * Facebookセッションのスタンドイン(stand-in): ログインも通信もしない。
 * openActiveSessionはその場で開いたセッションを有効にしてコールバックを呼ぶ。
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Session {

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session();
		session.state = SessionState.OPENED;
		activeSession = session;
		callback.call(session, session.state, null);
		return session;
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	/**
	 * Only logs and returns true, unlike the SDK, which hands the result to the pending login.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		Log.i("Session", "onActivityResult " + requestCode);
		return true;
	}
}
