/*
 * Queues page names in memory and, on dispatch, writes each one as an info log line "pageview
 * <page>" under the tag AnalyticsHelper and then empties the queue; the tests count exactly that
 * text.
 */
package jp.valdefen.enmoon;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 画面表示の記録
 * 解析サービスには接続できないため、送信の代わりにページビューをログ(android.util.Log)へ出力する
 */
public class AnalyticsHelper {

	private static final String TAG = "AnalyticsHelper";

	private static Activity activity;

	/** 送信待ちのページビュー */
	private static final List<String> pageViews = new ArrayList<String>();

	public static void init(Activity ac)
	{
		activity = ac;
	}

	/**
	 * ページビューを送信待ちに追加
	 */
	public static synchronized void trackPageView(String page)
	{
		pageViews.add(page);
	}

	/**
	 * 送信待ちのページビューを送信して空にする
	 */
	public static synchronized void dispatch()
	{
		for (String page : pageViews) {
			Log.i(TAG, "pageview " + page);
		}
		// Clearing after the loop logs each queued page once per dispatch; both methods hold the
		// class lock, so no page can be added between the loop and the clear.
		pageViews.clear();
	}
}
