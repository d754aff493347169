/*
 * 接続結果のスタンドイン(stand-in): 解決方法は開始するActivityのIntentで持つ。
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {

	private final Intent resolution;

	/**
	 * errorCode is dropped; the SDK keeps it for getErrorCode.
	 */
	public ConnectionResult(int errorCode, Intent resolution)
	{
		this.resolution = resolution;
	}

	public boolean hasResolution()
	{
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
	{
		activity.startActivityForResult(resolution, requestCode);
	}
}
