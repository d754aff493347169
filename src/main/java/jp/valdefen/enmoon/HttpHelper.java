/*
 * Checks the daily present on a worker thread named HttpHelper and tells the game only when the
 * reply's status is true. postStatus is shared with KumaInstallChecker: it posts app_id and
 * user_key, parses the reply into KumaApiHelper.Reward, and turns a null parse, a false status or
 * any exception into false, logging the exception at debug level.
 */
package jp.valdefen.enmoon;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通信ヘルパー(デイリープレゼントの確認)
 */
public class HttpHelper {

	private static final String TAG = "HttpHelper";

	private static Activity activity;
	private static Config config;

	public static void init(Activity ac, Config con)
	{
		activity = ac;
		config = con;
	}

	/**
	 * デイリープレゼントの受け取りを確認する(通信はUIスレッド外で行う)
	 */
	public static void runDailyPresentChecker()
	{
		// EnmoonTestBase.awaitBackground finds this thread by its name, TAG; a thread under
		// another name would not be waited for.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				if (postStatus("Present", "daily")) {
					KumaApiHelper.UnitySendMessage("DailyPresentSucceed", "OK");
				}
			}
		}, TAG).start();
	}

	/**
	 * app_idとuser_keyをKuma APIへPOSTし、応答のstatusを返す(通信失敗はfalse)
	 */
	static boolean postStatus(String controller, String method)
	{
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		post_params.add(new BasicNameValuePair("app_id", KumaApiHelper.APP_ID));
		post_params.add(new BasicNameValuePair("user_key", KumaApiHelper.getUniqueId()));
		try {
			String json = KumaApiHelper.RequestBase(controller, method, post_params);
			KumaApiHelper.Reward reward = new Gson().fromJson(json, KumaApiHelper.Reward.class);
			// Gson returns null for an empty or null body, which the null check turns into false
			// instead of a NullPointerException.
			return reward != null && reward.status == true;
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			return false;
		}
	}
}
