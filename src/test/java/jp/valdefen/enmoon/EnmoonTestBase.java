/*
 * Base for the Robolectric tests. One loopback Kuma API server runs per test class, and its URL
 * goes into the system property kuma.api.url before any test launches MoonActivity. Helpers launch
 * the activity, wait for the named worker threads, and read back what reached the game, the log
 * and the latest dialog. The AppHelper flags are reset before each test and worker threads are
 * joined after it, so leftovers from one test do not carry into the next.
 */
package jp.valdefen.enmoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import kuma.KumaApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * テスト共通: ループバック上のKuma API代替サーバーとMoonActivityの起動
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EnmoonTestBase {

	static KumaApiServer server;

	ActivityController<MoonActivity> controller;
	MoonActivity activity;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new KumaApiServer("stubs/kuma/serials.tsv");
		System.setProperty("kuma.api.url", server.url());
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@Before
	public void resetStatics()
	{
		// These public statics outlive any activity, so a flag set by one test would otherwise
		// still be set in the next.
		AppHelper.soundResume = 0;
		AppHelper.shopMode = false;
	}

	@After
	public void finishBackground() throws InterruptedException
	{
		awaitBackground();
	}

	MoonActivity launch(Intent intent)
	{
		// Runs create, start and resume in that order; tests then move the same controller on with
		// pause, stop, restart or resume.
		controller = Robolectric.buildActivity(MoonActivity.class, intent).create().start().resume();
		activity = controller.get();
		return activity;
	}

	MoonActivity launch()
	{
		// A launcher MAIN intent; the interstitial reward tests pass their own VIEW intents
		// instead.
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** HttpHelper、KumaInstallCheckerとKumaApiHelperの通信スレッドの終了を待つ */
	static void awaitBackground() throws InterruptedException
	{
		// Threads are matched by name, so each worker must start under one of these three names.
		// join waits at most 10 seconds for each thread and returns at once for one that has
		// finished; a thread started after this snapshot is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("HttpHelper") || t.getName().equals("KumaInstallChecker") || t.getName().equals(KumaApiHelper.TAG)) {
				t.join(10000);
			}
		}
	}

	static void idle()
	{
		// Runs every task queued on the main looper, such as results posted from worker threads
		// and broadcast deliveries.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ゲストに送られたメッセージ("GameObject.Method(arg)") */
	static List<String> sent()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Only entries under tag Unity with this prefix count, and the prefix is stripped:
			// "UnitySendMessage GameManager.X(OK)" becomes "GameManager.X(OK)".
			if (item.msg.startsWith("UnitySendMessage ")) {
				messages.add(item.msg.substring("UnitySendMessage ".length()));
			}
		}
		return messages;
	}

	static int logged(String tag, String msg)
	{
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			n += item.msg.equals(msg) ? 1 : 0;
		}
		return n;
	}

	static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message()
	{
		return shadowOf(dialog()).getMessage().toString();
	}

	static EditText field()
	{
		// Assumes the latest dialog's custom view is the EditText itself; if it were a layout, the
		// cast would throw ClassCastException.
		return (EditText) shadowOf(dialog()).getView();
	}

	/** 最新ダイアログの入力欄に書いて決定ボタンを押し、そのクリックだけを処理する */
	static void click(String text)
	{
		field().setText(text);
		idle();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// runOneTask runs only the click's queued task, where idle() would also run anything
		// queued after it, so a result from the request thread is left for the caller to wait for.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/** 最新ダイアログの入力欄に書いて決定ボタンを押し、通信の結果を待つ */
	static void submit(String text) throws InterruptedException
	{
		click(text);
		// Waits for the request thread, then idles so the result it posts, such as a message
		// dialog, is shown before the test checks it.
		awaitBackground();
		idle();
	}

	/** 最新ダイアログの決定ボタンを押す */
	static void press()
	{
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
