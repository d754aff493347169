/*
 * Holds process-wide state: the activity and Config stored by init and setConfig, and two public
 * flags that other classes read and write. PrepareKillProcess needs init to have run first,
 * because it finishes the stored activity before ending the process.
 */
package jp.valdefen.enmoon;

import android.app.Activity;

/**
 * アプリ全体で使うstaticヘルパー
 */
public class AppHelper {

	private static Activity activity;
	private static Config config;

	/** BGMの復帰待ちなら1(MoonActivityが読み書きする) */
	public static int soundResume = 0;

	/** ショップ画面表示中ならtrue(ゲーム側から設定する) */
	public static boolean shopMode = false;

	public static void init(Activity ac)
	{
		activity = ac;
	}

	public static void setConfig(Config con)
	{
		config = con;
	}

	public static boolean getShopMode()
	{
		return shopMode;
	}

	/**
	 * アプリを終了する
	 */
	public static void PrepareKillProcess()
	{
		activity.finish();
		// Ending the process's own pid right after finish() also ends its statics, so nothing
		// after this call can be relied on to run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
