/*
 * Dumps the screen as text: print walks the view tree depth first, indenting two spaces per level,
 * and skips any view that is not VISIBLE together with all of its children, so hidden banners or
 * progress bars do not appear in the output.
 */
package jp.valdefen.enmoon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * アプリの起動例(ホストの役をRobolectricが担う): mvn -q test -Dtest=MoonStart
 * Kuma API代替サーバーをループバックで起動し、ランチャーのMAINインテントでMoonActivityを起動して
 * 画面の表示内容とゲームに送られたメッセージを出力し、一時停止・停止する。
 */
public class MoonStart extends EnmoonTestBase {

	@Test
	public void start() throws InterruptedException
	{
		System.out.println("Kuma API: " + server.url());
		launch();
		awaitBackground();
		System.out.println("== 画面 ==");
		print(activity.findViewById(R.id.UnityLayout).getRootView(), "");
		controller.pause().stop();
		System.out.println("== ゲームに送られたメッセージ ==");
		for (String message : sent()) {
			System.out.println(message);
		}
	}

	private void print(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the app's own resource package, get a name: 0x7f0a0003
		// >>> 24 is 0x7f, while framework ids such as android.R.id.content are in package 0x01 and
		// NO_ID is -1, which getId() > 0 excludes.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + activity.getResources().getResourceEntryName(view.getId()) : "";
		// TextView subclasses, buttons and edit fields among them, also print their text in
		// quotes.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
