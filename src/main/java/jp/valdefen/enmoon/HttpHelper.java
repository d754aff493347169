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
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				List<NameValuePair> post_params = new ArrayList<NameValuePair>();
				post_params.add(new BasicNameValuePair("app_id", KumaApiHelper.APP_ID));
				post_params.add(new BasicNameValuePair("user_key", KumaApiHelper.getUniqueId()));
				try {
					String json = KumaApiHelper.RequestBase("Present", "daily", post_params);
					KumaApiHelper.Reward present = new Gson().fromJson(json, KumaApiHelper.Reward.class);
					if (present != null && present.status == true) {
						KumaApiHelper.UnitySendMessage("DailyPresentSucceed", "OK");
					}
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
		}, TAG).start();
	}
}
