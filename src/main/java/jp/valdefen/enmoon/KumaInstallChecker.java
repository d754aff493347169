/*
 * Reports the install once. If the flag in the default preferences is not yet set, a worker thread
 * named KumaInstallChecker posts Install/check, and it sets the flag only when the reply's status
 * is true, so a failed or refused report is tried again on the next Init.
 */
package jp.valdefen.enmoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * クマリスト用のインストールチェック
 * インストールを一度だけKuma APIへ報告する
 */
public class KumaInstallChecker {

	private static final String TAG = "KumaInstallChecker";

	private static final String PREFS_KEY_INSTALL_CHECKED = "KUMA_API_INSTALL_CHECKED";

	public static void Init(Context context)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		if (prefs.getBoolean(PREFS_KEY_INSTALL_CHECKED, false)) {
			return;
		}

		// 通信はUIスレッド外で行う
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				if (HttpHelper.postStatus("Install", "check")) {
					// Set only after a true status, so a second launch finds the flag and returns
					// before starting any thread; BackgroundJobsTest expects exactly one
					// Install/check hit across two launches.
					prefs.edit().putBoolean(PREFS_KEY_INSTALL_CHECKED, true).commit();
				}
			}
		}, TAG).start();
	}
}
