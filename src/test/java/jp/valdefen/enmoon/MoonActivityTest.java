/*
 * Checks MoonActivity through Robolectric shadows: the game view inside UnityLayout, the banner
 * and wake lock following the two Config settings, the BGM pause and restore messages, the options
 * menu switching on AppHelper.shopMode, key handling, view changes asked for from another thread,
 * and the interstitial reward link. Messages bound for the game are read through sent() and
 * counted exactly with count.
 */
package jp.valdefen.enmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class MoonActivityTest extends EnmoonTestBase {

	private static final String PAUSE_BGM = "SoundManager.PauseBgmFromNative(false)";
	private static final String RESTORE_BGM = "SoundManager.RestoreBgmFromNative()";

	private static void setPref(String key, boolean value)
	{
		Context context = RuntimeEnvironment.getApplication();
		// commit writes before returning, so the values are in place for the launch that follows.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	private int visibility(int id)
	{
		return activity.findViewById(id).getVisibility();
	}

	private static int count(String message)
	{
		int n = 0;
		for (String m : sent()) {
			n += m.equals(message) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void launchShowsGameAndBannerAndPauseReleasesWakeLock()
	{
		launch();
		ViewGroup unityLayout = (ViewGroup) activity.findViewById(R.id.UnityLayout);
		// The player's view must be the first child of UnityLayout.
		assertSame(activity.mUnityPlayer.getView(), unityLayout.getChildAt(0));
		assertEquals(View.VISIBLE, visibility(R.id.adView));
		assertEquals(View.GONE, visibility(R.id.text_purchase_status));
		assertEquals(View.GONE, visibility(R.id.textView1));
		assertSame(activity, KumaApiHelper.activity);
		// One launch is expected to log resume twice under Unity, and one pause and stop to log
		// pause twice; these counts fix how often lifecycle events reach the player.
		assertEquals(2, logged("Unity", "resume"));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		controller.pause().stop();
		// Pausing and stopping must release the wake lock taken at launch, and the BGM pause
		// message must be sent exactly once.
		assertFalse(lock.isHeld());
		assertEquals(2, logged("Unity", "pause"));
		assertEquals(1, count(PAUSE_BGM));
	}

	@Test
	public void settingsHideBannerAndKeepWakeLockOff()
	{
		setPref(Config.PREFS_KEY_ENABLE_AD_VIEW, false);
		setPref(Config.PREFS_KEY_SCREEN_LOCK_MODE, true);
		launch();
		// INVISIBLE, not GONE, so the hidden banner still takes up its space in the layout.
		assertEquals(View.INVISIBLE, visibility(R.id.adView));
		// With screen lock mode on, the latest wake lock must not be held after launch.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void bgmIsRestoredOncePerPause()
	{
		launch();
		// The first launch must not restore BGM; only a return from pause does.
		assertEquals(0, count(RESTORE_BGM));
		controller.pause().resume();
		assertEquals(1, count(RESTORE_BGM));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		// A USER_PRESENT after the restore must not restore a second time.
		assertEquals(1, count(RESTORE_BGM));
	}

	@Test
	public void bgmWaitsForUserPresentWhileKeyguardIsUp()
	{
		launch();
		controller.pause();
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// With the keyguard in restricted input mode, resume must hold the restore back until the
		// user unlocks.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		controller.resume();
		assertEquals(0, count(RESTORE_BGM));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(1, count(RESTORE_BGM));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		// Only the first USER_PRESENT restores; a later one finds nothing pending.
		assertEquals(1, count(RESTORE_BGM));
	}

	@Test
	public void optionsMenuQuitsOutsideShopMode()
	{
		launch();
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.UnityLayout)).getMenu();
		activity.onCreateOptionsMenu(menu);
		// A single item, whose title is set from shopMode each time the menu is prepared.
		assertEquals(1, menu.size());
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.menu_quit_app), menu.getItem(0).getTitle().toString());

		AppHelper.shopMode = true;
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.menu_purchased_history), menu.getItem(0).getTitle().toString());
		// In shop mode the item is handled but must not finish the activity.
		assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
		assertFalse(activity.isFinishing());

		AppHelper.shopMode = false;
		// The same item, reached again after shopMode goes back to false, must finish the
		// activity.
		assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesToGameAndLongMenuPressIsConsumed() throws InterruptedException
	{
		launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		// KEYCODE_BACK is 4, so both the down and the up reach the game as "onKeyDown 4" and
		// "onKeyUp 4".
		assertEquals(1, logged("Unity", "onKeyDown 4"));
		assertEquals(1, logged("Unity", "onKeyUp 4"));

		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// Quick menu presses are not consumed: two downs in a row return false.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		Thread.sleep(250);
		// After a 250 ms pause the next down is expected to be consumed; after an up, the
		// following down returns false again.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
	}

	@Test
	public void bannerAndProgressBarChangeFromAnotherThread() throws InterruptedException
	{
		launch();
		// The changes are asked for from a plain thread; idle() then runs anything posted to the
		// main looper before the views are checked.
		Thread game = new Thread(() -> {
			activity.enabledAd(false);
			activity.setProgressBar(true);
		});
		game.start();
		game.join();
		idle();
		assertEquals(View.INVISIBLE, visibility(R.id.adView));
		// Showing the progress bar also shows textView1.
		assertEquals(View.VISIBLE, visibility(R.id.textView1));
		assertEquals(View.VISIBLE, visibility(R.id.progressBar1));

		activity.enabledAd(true);
		activity.setProgressBar(false);
		idle();
		assertEquals(View.VISIBLE, visibility(R.id.adView));
		// Hiding the progress bar makes it GONE, while ads turned on again make the banner
		// VISIBLE.
		assertEquals(View.GONE, visibility(R.id.progressBar1));
	}

	@Test
	public void interstitialRewardFromKtbappLinkUntilReceived()
	{
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("enmoon://jp.valdefen.enmoon/ktbapp/reward"));
		launch(new Intent(link));
		// Launching with the ktbapp/reward link must turn the interstitial reward on.
		assertTrue(RewardHelper.getInterstitialRewardEnable());
		RewardHelper.setInterstitialRewardEnable(false);
		assertFalse(RewardHelper.getInterstitialRewardEnable());

		launch(new Intent(link));
		// Once the reward has been turned off, launching again with the same link must leave it
		// off.
		assertFalse(RewardHelper.getInterstitialRewardEnable());
	}

	@Test
	public void ordinaryLaunchGivesNoInterstitialReward()
	{
		launch();
		assertFalse(RewardHelper.getInterstitialRewardEnable());
		// A launcher intent and a VIEW link with any other path both leave the reward off.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("enmoon://jp.valdefen.enmoon/other")));
		assertFalse(RewardHelper.getInterstitialRewardEnable());
	}
}
