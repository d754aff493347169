/*
 * Google Play servicesのクライアントのスタンドイン(stand-in): 接続の通知先となるコールバックだけを持つ。
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Unlike the Google Play services interface, this declares no connect or disconnect methods, only
 * the callback types.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
