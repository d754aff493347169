/*
 * Decides whether the one-time interstitial reward may be granted, based on the intent that
 * launched the activity and a flag kept in default SharedPreferences. init must run first, because
 * every method goes through the stored activity. checkInterstitialReward sets the in-memory flag,
 * and setInterstitialRewardEnable writes both that flag and the stored received state.
 */
package jp.valdefen.enmoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

public class RewardHelper {

	private static Activity activity;
	private static Config config;

	private static final String KTBAPP_PATH_IDENTIFIER = "/ktbapp";
	private static final String PREFS_KEY_INTER_REWARD_RECV = "InterstitialRewardReceived";

	public static boolean isInterstitialRewardEnable = false;

	public static void init(Activity ac, Config con)
	{
		activity = ac;
		config = con;
	}

	/**
	 * インターリワードを受け取る事が可能かを判定
	 */
	public static void checkInterstitialReward()
	{
		// Reset first, so that every early exit leaves the reward disabled.
		isInterstitialRewardEnable = false;

		// リワード取得済みなら無効
		if (getInterstitialRewardReceived() == 1)
		{
			return;
		}

		Intent intent = activity.getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// Only a VIEW intent whose host equals the app's package name and whose path starts
			// with "/ktbapp" enables the reward; a path such as "/other" or a different host
			// leaves it false.
			if(Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {
					final String uriHost = uri.getHost();
					final String uriPath = uri.getPath();
					Log.i("RewardHelper", "URL Scheme" + uriHost + uriPath);
					if ( (uriHost != null) && (uriHost != "") &&
					     (uriPath != null) && (uriPath != "") )
					{
						// urlの確認
						if ( uriHost.equals(activity.getPackageName()) && uriPath.startsWith(KTBAPP_PATH_IDENTIFIER))
						{
							Log.i("RewardHelper", "Reward is enable");
							isInterstitialRewardEnable = true;
						}
					}
				}
			}
		}
	}

	/**
	 * インターリワードの受領が可能な状態かを返す。
	 * checkInterstitialRewardで判定された値とは異なる場合があるので注意
	 * @return boolean
	 */
	public static boolean getInterstitialRewardEnable()
	{
		// リワードの受け取りが可能 && 受け取りが済んでいない
		return isInterstitialRewardEnable && (getInterstitialRewardReceived() == 0);
	}

	/*
	 * インターリワードの有効状態と受領状態を設定
	 */
	public static void setInterstitialRewardEnable(boolean enable)
	{
		isInterstitialRewardEnable = enable;
		// true stores 0 (not received) and false stores 1 (received), so disabling also marks the
		// reward as used for later checks.
		setInterstitialRewardReceived( (enable) ? 0 : 1 );
	}

	private static int getInterstitialRewardReceived()
	{
		Context context = activity.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default of 0 means a first launch counts as not yet received.
		return prefs.getInt(PREFS_KEY_INTER_REWARD_RECV, 0);
	}

	private static void setInterstitialRewardReceived(int value)
	{
		Context context = activity.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so a read straight after sees the new value.
		prefs.edit().putInt(PREFS_KEY_INTER_REWARD_RECV, value).commit();
	}
}
