/*
 * Hosts a Unity player in the main layout and connects it to the Android lifecycle, keys, the
 * options menu, the ad banner and sign-in callbacks. onCreate builds the config, wake lock, Unity
 * view, banner and the static helpers in sequence, and the later lifecycle methods rely on those
 * fields being set. onStart and onResume resume Unity and take the screen wake lock, while onPause
 * and onStop pause Unity and release it. Background music is paused in onPause and restored on
 * resume when no keyguard is showing, or else when the user unlocks; AppHelper.soundResume is the
 * flag shared between these paths.
 */
package jp.valdefen.enmoon;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.unity3d.player.UnityPlayer;

import java.util.EnumMap;
import java.util.HashMap;

/**
 * Activityクラス
 *
 */
public class MoonActivity extends Activity
	implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
	/** 長押し時間 */
	private static final long LONG_PRESS_TIME = 200L;

	private static final int MENU_ID_APP_END = 1;

	/** ログ用タグ */
	private static final String TAG = "LightGameSkeletonActivity";

	/**
	 *
	 * オプションメニューアイテムの種類
	 *
	 */
	private enum EOptionsMenu {
		/** 終了メニュー */
		QUIT,
	};

	/** オプションメニュー名と端末保持ID連動マッップ */
	private static final EnumMap<EOptionsMenu, Integer> OPSIONS_MENU_ID = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);

	/** オプションメニュー名と端末保持ID連動マッップ */
	private static final EnumMap<EOptionsMenu, Integer> OPSIONS_MENU_ICON = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);

	/** オプションメニュー名と端末保持ID連動マッップ */
	private static final HashMap<Integer, EOptionsMenu> OPTIONS_MENU_VALUE = new HashMap<Integer, EOptionsMenu>();

	/** Unity Player*/
	public UnityPlayer mUnityPlayer;

	/**
	 * Static reference to the latest instance, set as the first step of onCreate.
	 */
	private static Activity act;

	/** 設定情報 */
	private Config config;

	/**
	 * Gives each menu entry a sequential id from 0, then builds the reverse id-to-entry map that
	 * onOptionsItemSelected uses. For example, QUIT gets id 0 and the close icon, and
	 * OPTIONS_MENU_VALUE maps 0 back to QUIT. The id also indexes R.array.OptionsMenuLabels, so
	 * that array needs one label per id, in the same order.
	 */
	static
	{
		{
			int aCurrentID = 0;

			OPSIONS_MENU_ID.put(EOptionsMenu.QUIT, aCurrentID++);
			OPSIONS_MENU_ICON.put(EOptionsMenu.QUIT, android.R.drawable.ic_menu_close_clear_cancel);

		}

		// Must run after the ids above are assigned, because it reads OPSIONS_MENU_ID for every
		// constant.
		for(final EOptionsMenu aOptionsMenu : EOptionsMenu.values() ) {
			OPTIONS_MENU_VALUE.put(OPSIONS_MENU_ID.get(aOptionsMenu), aOptionsMenu);
		}
	}

	// <機種依存処理>
	// スクリーンロック制御用
	private PowerManager.WakeLock mWakeLock;
	// </機種依存処理>

	private static long timer = 0;

	/**
	 * Created with the activity on the main thread, so the posts in setProgressBar and enabledAd
	 * change views on that thread whichever thread calls them.
	 */
	private Handler handler = new Handler();

	private BroadcastReceiver receiver;

	private KeyguardManager keyGuardMng;

	private GooglePlusHelper mGooglePlus;

	/** 広告表示の有り無しを判断するフラグ */
	private boolean enableAdView = true;

	/** 広告インスタンス */
	private AdView mAdView;

	public static final int REQUEST_SHOW_ITEM_LIST = 10;

	private String itemId = "";

	private TextView purchaseStatusText;

	/**
	 * Activity生成処理.<br>
	 * @param savedInstanceState 保存状態情報
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		act = this;

		// スーパークラスの呼び出し
		super.onCreate(savedInstanceState);

		// 画面設定
		setContentView(R.layout.main);

		// 設定情報の初期化
		config = new Config(getApplicationContext());

		// <機種依存処理>
		// スクリーンロック制御用
		final PowerManager aPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// Keeps the screen on and bright while the game is in front, unless screen-lock mode is
		// set; see AcquireWakeLock.
		mWakeLock = aPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
		mWakeLock.setReferenceCounted(false);
		// </機種依存処理>

		AppHelper.init(this);
		// The helpers below read this config, so it has to be in place before they are
		// initialised.
		AppHelper.setConfig(config);
		KumaApiHelper.init(this);

		// Unity Playerの生成
		mUnityPlayer = new UnityPlayer(this);

		// Reads the GLES mode from Unity's own settings and falls back to 1 when the key is
		// absent; 32-bit colour is turned off.
		final int aGLESMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		final boolean aTrueColor8888 = false;

		mUnityPlayer.init(aGLESMode, aTrueColor8888);

		final FrameLayout aUnityLayout = (FrameLayout)findViewById(R.id.UnityLayout);
		// 表示レイアウトにセット
		aUnityLayout.addView(mUnityPlayer.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// <機種依存処理>
		/** Set Ad View */
		mAdView = (AdView) findViewById(R.id.adView);
		// The ad is loaded whether or not ads are enabled, because the flag only changes
		// visibility. INVISIBLE keeps the banner's layout space, unlike GONE.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// 広告フラグの設定
		enableAdView = config.getEnableAdView();
		if (enableAdView == true)
		{
			mAdView.setVisibility(View.VISIBLE);
		}
		else
		{
			mAdView.setVisibility(View.INVISIBLE);
		}
		// </機種依存処理>

		// 処理中TextViewを取得
		this.purchaseStatusText = (TextView) findViewById(R.id.text_purchase_status);

		// 処理中TextViewを非表示
		this.purchaseStatusText.setVisibility(View.GONE);

		// 解析システムの初期化
		AnalyticsHelper.init(this);

		// リワードシステムの初期化
		RewardHelper.init(this, this.config);
		// Reads the launching intent through the stored activity, so it must follow
		// RewardHelper.init.
		RewardHelper.checkInterstitialReward();

		// GooglePlus連携システムの初期化
		mGooglePlus = new GooglePlusHelper();
		mGooglePlus.init(this);

		// クマリスト用のインストールチェックシステムの初期化
		KumaInstallChecker.Init(this);

		HttpHelper.init(this, config);

		// Handles the case resumeUnitySound leaves open. When the app resumed behind the keyguard,
		// the music comes back once the user unlocks. The flag is reset to 0 so that it is
		// restored only once.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if( intent.getAction().equals( Intent.ACTION_USER_PRESENT ) ){
				     if( 1 == AppHelper.soundResume ){
				    	 UnityPlayer.UnitySendMessage("SoundManager", "RestoreBgmFromNative", "");
				         AppHelper.soundResume = 0;
				     }
				   }
			}
		};

		Log.i("tag", "onCreate");
		// resumeUnitySound in onResume needs this, which works because onCreate always runs before
		// onResume.
		keyGuardMng = (KeyguardManager)this.getSystemService(KEYGUARD_SERVICE);
	}

	/**
	 * If no keyguard is showing and onPause set the flag, the music is restored at once; otherwise
	 * the flag stays 1 for the receiver. The receiver is registered on every resume and paired
	 * with unregisterReceiver in onPause.
	 */
	private void resumeUnitySound(){
		boolean inKeyguardRestrictedInputMode = keyGuardMng.inKeyguardRestrictedInputMode();
		if (!inKeyguardRestrictedInputMode && 1 == AppHelper.soundResume) {
			UnityPlayer.UnitySendMessage("SoundManager",
					"RestoreBgmFromNative", "");
			AppHelper.soundResume = 0;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(receiver, filter );
	}

	// アプリケーション終了時の処理.<br>
	@Override
	protected void onDestroy()
	{
		ReleaseWakeLock();
		super.onDestroy();
	}

	//アプリケーション起動・レジューム処理.<br>
	@Override
	protected void onResume()
	{
		super.onResume();
		// The daily present check runs again on every return to the foreground.
		HttpHelper.runDailyPresentChecker();
		mUnityPlayer.resume();
		resumeUnitySound();
		AcquireWakeLock();
	}

	// アプリケーション一時停止時の処理.<br>
	@Override
	protected void onPause()
	{
		// Setting soundResume to 1 marks that music was paused here, so the next resume or unlock
		// restores it.
		unregisterReceiver(receiver);
		AppHelper.soundResume = 1;
		UnityPlayer.UnitySendMessage("SoundManager", "PauseBgmFromNative", "false");
		ReleaseWakeLock();
		mUnityPlayer.pause();
		super.onPause();
		AnalyticsHelper.dispatch();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onResume repeats both of these steps; calling them twice is harmless because the wake
		// lock is not reference-counted.
		mUnityPlayer.resume();
		AcquireWakeLock();

		// A fresh ad request is made on every start.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// 画面表示の記録
		AnalyticsHelper.trackPageView("/start");
		AnalyticsHelper.dispatch();
	}

	@Override
	protected void onStop()
	{
		ReleaseWakeLock();
		mUnityPlayer.pause();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean aRetFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			aRetFlag = mUnityPlayer.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Held Menu key: the first down event stores the time and returns false. Repeats
			// within 200 ms refresh the time, and a repeat more than 200 ms after the stored time
			// is consumed. For example, a down at 1000 sets timer=1000; a repeat at 1100 (100 ≤
			// 200) sets timer=1100; a repeat at 1350 (250 > 200) returns true. onKeyUp resets the
			// timer to 0.
			if (timer == 0) {
				timer = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - timer > LONG_PRESS_TIME) {
				aRetFlag = true;
			} else {
				timer = System.currentTimeMillis();
			}
		} else {
			aRetFlag = super.onKeyDown(keyCode, event);
		}

		return aRetFlag;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			timer = 0;
		}

		// Back key up events also go only to Unity, matching onKeyDown.
		return (keyCode == KeyEvent.KEYCODE_BACK) ? mUnityPlayer.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
	}

	/*
	 * (非 Javadoc)
	 *
	 *
	 * OptionsMenu生成時に呼び出す.<br>
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu iMenu)
	{
		final String[] aOptionsMenuLabels = getResources().getStringArray(R.array.OptionsMenuLabels);

		for(final EOptionsMenu aOptionsMenu : EOptionsMenu.values() ) {

			final int aID = OPSIONS_MENU_ID.get(aOptionsMenu);
			// Remembers the id of the last item added, which is the QUIT item, so that
			// onPrepareOptionsMenu can retitle it.
			menuID = aID;
			final MenuItem aMenuItem = iMenu.add(0, aID, 0, aOptionsMenuLabels[aID]);
			aMenuItem.setIcon(OPSIONS_MENU_ICON.get(aOptionsMenu));

		}
		return super.onCreateOptionsMenu(iMenu);
	}

	private int menuID;

	/**
	 * OptionsMenu生成時に呼び出される.<br>
	 * @param menu オプションメニュー
	 * @return 常にtrue
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		MenuItem item = menu.findItem(menuID);

		// Runs each time the menu opens, so the title follows the current shop mode: purchase
		// history in shop mode, quit otherwise.
		if(AppHelper.getShopMode()) {

			item.setTitle(getString(R.string.menu_purchased_history));

		} else {

			item.setTitle(getString(R.string.menu_quit_app));
		}

		return true;
	}

	/**
	 * スクリーンロックの取得
	 */
	public void AcquireWakeLock()
	{
		// The wake lock is taken only when screen-lock mode is off. Both onStart and onResume call
		// this; the lock is not reference-counted, so one ReleaseWakeLock undoes both.
		if ((config.getScreenLockMode() == false) &&(mWakeLock != null)) {
			mWakeLock.acquire();
		}
	}

	/**
	 * スクリーンロックの解除
	 * @return ReleaseWakeLockを実行した場合 true
	 * 		   ReleaseWakeLockを実行していない場合false
	*/
	public boolean ReleaseWakeLock()
	{
		boolean ret = false;
		// Returns false when the lock is missing or already released, for example in onStop after
		// onPause has released it.
		if ((mWakeLock != null) && mWakeLock.isHeld()) {
			mWakeLock.release();
			ret = true;
		}
		return ret;
	}

	public void setProgressBar(final boolean aVisible)
	{
		// Both views are looked up when the post runs, and a view that is missing from the layout
		// is skipped.
		handler.post(new Runnable() {

			@Override
			public void run()
			{
				TextView textView = (TextView)findViewById(R.id.textView1);
				ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar1);
				if (textView != null) {
					if (aVisible == true) {
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setVisibility(View.GONE);
					}
				}
				if (progressBar != null) {
					if (aVisible == true) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 【Androidのみ】広告の有効化と無効化
	 * @param aEnable TRUEで有効化、FALSEで無効化
	 */
	public void enabledAd(final boolean aEnable)
	{
		// Changes visibility only; the enableAdView field and the config are left as they are.
		handler.post(new Runnable() {

			@Override
			public void run()
			{
				// 広告フラグの設定
				if (aEnable)
				{
					mAdView.setVisibility(View.VISIBLE);
				}
				else
				{
					mAdView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/*
	 * メニュー選択時の処理.<br>
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem iItem)
	{
		final int aID = iItem.getItemId();
		boolean aRetFlag = false;

		// Ids that are not in the reverse map fall through to the default handling.
		if(OPTIONS_MENU_VALUE.containsKey(aID)) {

			// 選択されたメニューに応じた処理
			switch (OPTIONS_MENU_VALUE.get(aID)) {
			case QUIT:

				// In shop mode QUIT does nothing here, although the item is still reported as
				// handled.
				if(!AppHelper.getShopMode()) {
					AppHelper.PrepareKillProcess();
				}


				break;
			default:
				break;
			}

			aRetFlag = true;

		}else{
			aRetFlag = super.onOptionsItemSelected(iItem);
		}

		return aRetFlag;

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// GooglePlus連携のリクエストコード
		if(requestCode == 3343259 || requestCode == GooglePlusHelper.REQUEST_CODE_RESOLVE_ERR) {

			mGooglePlus.onActivityResult(requestCode, resultCode, data);

		}else{

			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		}
	}

	/**
	 * The three connection callbacks only forward to the Google+ helper created in onCreate.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mGooglePlus.onConnectionFailed(result);
	}

	@Override
	public void onDisconnected() {
		mGooglePlus.onDisconnected();
	}

	@Override
	public void onConnected(Bundle arg0) {
		mGooglePlus.onConnected();
	}
}
