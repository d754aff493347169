/*
 * Connects a PlusClient for the activity, which serves as context, connection callback and failure
 * listener, and receives the connection events the activity passes on. On a failure that has a
 * resolution, the resolution starts under request code 9000, and only a RESULT_OK return connects
 * again; mConnected follows the latest event.
 */
package jp.valdefen.enmoon;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.PlusClient;

/**
 * GooglePlus連携
 */
public class GooglePlusHelper {

	private static final String TAG = "GooglePlusHelper";

	/** 接続失敗を解決するためのリクエストコード */
	public static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	private MoonActivity activity;

	private PlusClient mPlusClient;

	/** 接続状態 */
	private boolean mConnected = false;

	public void init(MoonActivity ac)
	{
		activity = ac;
		mPlusClient = new PlusClient.Builder(ac, ac, ac).build();
		mPlusClient.connect();
	}

	/**
	 * 接続失敗時、解決方法があればそれを開始する
	 */
	public void onConnectionFailed(ConnectionResult result)
	{
		mConnected = false;
		if (result.hasResolution()) {
			result.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
		}
	}

	/**
	 * 解決処理から戻ったら再接続する
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// requestCode is not checked, so any RESULT_OK that reaches this method reconnects; a
		// cancelled resolution leaves the client unconnected.
		if (resultCode == Activity.RESULT_OK) {
			mPlusClient.connect();
		}
	}

	public void onConnected()
	{
		mConnected = true;
		Log.i(TAG, "connected");
	}

	public void onDisconnected()
	{
		mConnected = false;
		Log.i(TAG, "disconnected");
	}
}
