/*
 * Google+クライアントのスタンドイン(stand-in): サインインは行わない。
 * connectは接続をログに出し、接続済みとしてコールバックに通知する。
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	public void connect()
	{
		Log.i("PlusClient", "connect");
		// Reports success synchronously; the real client connects asynchronously and may call the
		// failure listener, which Builder ignores.
		callbacks.onConnected(null);
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener listener)
		{
			this.callbacks = callbacks;
		}

		public PlusClient build()
		{
			return new PlusClient(callbacks);
		}
	}
}
