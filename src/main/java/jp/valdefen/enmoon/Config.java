/*
 * Reads two boolean settings from the app's default SharedPreferences, which it keeps from
 * construction; each getter reads again on every call, so a value committed later under the same
 * key is seen without building a new Config.
 */
package jp.valdefen.enmoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 設定情報クラス
 * アプリのデフォルトSharedPreferencesから設定値を読み出す
 */
public class Config {

	/** 広告表示設定のキー */
	public static final String PREFS_KEY_ENABLE_AD_VIEW = "EnableAdView";

	/** スクリーンロックモード設定のキー */
	public static final String PREFS_KEY_SCREEN_LOCK_MODE = "ScreenLockMode";

	private final SharedPreferences prefs;

	public Config(Context context)
	{
		// This is the same default file that MoonActivityTest.setPref writes, so preferences
		// committed there before a launch reach these getters.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 広告を表示するか(未設定なら表示する)
	 */
	public boolean getEnableAdView()
	{
		return prefs.getBoolean(PREFS_KEY_ENABLE_AD_VIEW, true);
	}

	/**
	 * スクリーンロックモードか(未設定ならfalse)
	 */
	public boolean getScreenLockMode()
	{
		return prefs.getBoolean(PREFS_KEY_SCREEN_LOCK_MODE, false);
	}
}
