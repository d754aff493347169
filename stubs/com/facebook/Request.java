/*
 * Facebookリクエストのスタンドイン(stand-in): 通信せず、ユーザーを渡してその場でコールバックする。
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * This calls back at once on the caller's thread, while the real request is asynchronous.
	 */
	public static void executeMeRequestAsync(Session session, GraphUserCallback callback)
	{
		callback.onCompleted(new GraphUser() {}, new Response());
	}
}
