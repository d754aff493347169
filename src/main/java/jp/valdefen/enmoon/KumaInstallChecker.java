package jp.valdefen.enmoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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
				List<NameValuePair> post_params = new ArrayList<NameValuePair>();
				post_params.add(new BasicNameValuePair("app_id", KumaApiHelper.APP_ID));
				post_params.add(new BasicNameValuePair("user_key", KumaApiHelper.getUniqueId()));
				try {
					String json = KumaApiHelper.RequestBase("Install", "check", post_params);
					KumaApiHelper.Reward install = new Gson().fromJson(json, KumaApiHelper.Reward.class);
					if (install != null && install.status == true) {
						prefs.edit().putBoolean(PREFS_KEY_INSTALL_CHECKED, true).commit();
					}
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
		}, TAG).start();
	}
}
