/*
 * Unityエンジンのスタンドイン(stand-in): エンジンは再現しない。
 * ゲーム画面の代わりに単色のビューを表示し、受け取った呼び出しとメッセージをログ(タグ "Unity")に出す。
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	private static final String TAG = "Unity";

	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity)
	{
		super(activity);
		setBackgroundColor(Color.rgb(20, 30, 90));
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		// Only logs, whereas Unity delivers the message to the named GameObject's method.
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}

	public Bundle getSettings()
	{
		return settings;
	}

	/**
	 * trueColor8888 is ignored here; only the mode is logged.
	 */
	public void init(int glesMode, boolean trueColor8888)
	{
		Log.i(TAG, "init gles_mode=" + glesMode);
	}

	public View getView()
	{
		return this;
	}

	public void resume()
	{
		Log.i(TAG, "resume");
	}

	public void pause()
	{
		Log.i(TAG, "pause");
	}

	public void configurationChanged(Configuration newConfig)
	{
		Log.i(TAG, "configurationChanged");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "onKeyDown " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "onKeyUp " + keyCode);
		return true;
	}
}
