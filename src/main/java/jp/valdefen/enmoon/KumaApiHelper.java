/*
 * Bridges a Unity game to Android dialogs, Facebook feed posting and a small HTTP API for
 * invitation codes and serial numbers. init stores the activity and endpoint in static fields that
 * the dialog, preference and request code reads, so it has to run first. Request methods post form
 * fields through RequestBase, decode the JSON reply with Gson into the small inner classes, record
 * results in the default SharedPreferences, and report back with dialogs posted to the UI thread
 * and with UnitySendMessage calls. The input dialogs start a background thread for their request
 * because the request methods block on network I/O. Each request identifies the device by
 * getUniqueId, which is derived from a UUID kept in preferences.
 */
package jp.valdefen.enmoon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.valdefen.util.Crypto;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class KumaApiHelper {

	public static final String TAG = "KumaApiHelper";
	
	/**
	 * Target object for UnitySendMessage; the ranking and unique-id calls address other Unity
	 * objects directly.
	 */
	public static final String UNITY_GAME_OBJECT = "GameManager";
	
	public static final String UNITY_METHOD_INVITATION = "GetInvitationCode";
	
	/**
	 * Preference keys; CODE holds this install's own invite code, COUNT the last reported invite
	 * count, ALREADY whether a code has been redeemed.
	 */
	public static final String SETTING_KEY_INVITE_CODE = "KUMA_API_INVITE_CODE";
	
	
	public static final String SETTING_KEY_INVITE_USED = "KUMA_API_INVITE_USED";
	
	public static final String SETTING_KEY_INVITE_COUNT = "KUMA_API_INVITE_COUNT";
	
	public static final String SETTING_KEY_INVITE_LIMIT = "KUMA_API_INVITE_LIMIT";
	
	public static final String SETTING_KEY_INVITE_ALREADY = "KUMA_API_INVITED_ALREADY";
	
	/**
	 * Default base address; RequestBase appends "controller/method" straight onto it, so any base
	 * used here must end with a slash.
	 */
	public static final String URL_MAIN = "http://stg.api.example/";
	
	/**
	 * Sent as app_id in every request and also prefixed to the hashed device id inside
	 * getUniqueId.
	 */
	public static final String APP_ID = "42";
	
	private static String mEndpointURL;
	
	// コンテキスト格納用
	static MoonActivity activity;

	/**
	 * Own invite code, taken from preferences or from a successful create reply; the mail button
	 * in ShowInviteCodeCreateDialog reads this field, not its own parameter.
	 */
	static String mInviteCode;
	
	/* Json */
	
	/**
	 * 招待コード取得
	 */
	class InviteCode {
		/**
		 * Gson binds JSON keys to these field names, so they must match the server's keys exactly;
		 * status is boxed, so comparing a missing status with true unboxes null and throws, which
		 * the callers' catch blocks absorb.
		 */
		Boolean status;
		String reward_key;
		String message;
	}
	
	/**
	 * シリアルナンバー
	 */
	class SerialNumber {
		Boolean status;
		String message;
	}
	
	
	/**
	 * 招待コード入力
	 *
	 */
	class Reward {
		Boolean status;
		String message;
	}
	
	/**
	 * 招待コード有効数
	 */
	class InviteOwnerStatus {
		Boolean status;
		/**
		 * Compared with the stored count in CheckInviteOwnerStatus; a key absent from the reply
		 * decodes as 0.
		 */
		int reward_count;
		int reward_limit;
		String message;
	}



//////////////////////////////////////////////////////////////////////////////
	
	
	private static ProgressDialog mProgressDialog;

	/**
	 * Must be called before the other methods, since they read activity and mEndpointURL from
	 * here.
	 */
	public static void init(MoonActivity ac) {
		if ((0 != (ac.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))
			{	
				// デバッグの場合のみ使用するEndpointがある場合
			}

		// The JVM system property kuma.api.url, when set, replaces URL_MAIN; either value needs a
		// trailing slash for RequestBase's concatenation.
		mEndpointURL = System.getProperty("kuma.api.url", URL_MAIN);
		// contextを使うもの向けに、引数から受け取ったものを渡す側に渡している
		activity = ac;
	}

	//	FacebookWall投稿
	/**
	 * リンクのURLとフィードの名前の説明分を渡すとFeedDialogで投稿しようとします
	 * @param link_url
	 * @param link_name
	 * @param description
	 */
	public static void postFacebookWall(final String link_url, final String link_name,
			final String description, final String picture_url){

		// ログインを試行
		Session.openActiveSession(activity, true,
			new Session.StatusCallback() {
			   // Only an opened session goes on to the me request, so a failed or cancelled login
			   // ends here without any message.
			   public void call(Session session,
					   SessionState state, Exception exception) {
		
				   // ログインがされた
				   if (session.isOpened()) {
		
					   // me情報の取得を試行
					   Request.executeMeRequestAsync(session, 
							   new Request.GraphUserCallback(){

								   // 成功時
								   public void onCompleted(
										   GraphUser user, Response response) {
									   // The feed dialog opens whatever the me request returned;
									   // neither user nor response is checked first.
									   KumaApiHelper.publishFeedDialog(link_url, 
											   link_name, description, picture_url);
								   }
						   
					   });
				   }
		
			   }
		  });
	}
	
	/**
	 * FeedDialogの生成と実行
	 * @param link_url
	 * @param link_name
	 * @param description
	 */
	static void publishFeedDialog(
			final String link_url,
			final String link_name,
			final String description,
			final String picture_url)
	{
		Bundle params = new Bundle();
		params.putString("name", link_name);
		params.putString("description", description);
		params.putString("link", link_url);
		params.putString("picture", picture_url);

		// Relies on the active session opened in postFacebookWall, so it is only reached from that
		// login callback.
		WebDialog feedDialog = 
				(new WebDialog.FeedDialogBuilder(activity,
						Session.getActiveSession(),
						params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
		
			// The dialog's outcome, including cancellation or a FacebookException, is ignored.
			public void onComplete(Bundle values,
					FacebookException error) {
			}
		}).build();
		
		// 構築されたDialogの表示を試行
		feedDialog.show();
	}

	//
	//	招待関連
	//
	public static String RequestInviteCreate() {

		// PreferenceManagerの取得
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		
		// 招待コードの再取得をチェック
		String aCurrentInviteCode = prefs.getString(SETTING_KEY_INVITE_CODE, "");
		// A stored code is reused so the server is asked to create one only once per install; the
		// missing-key default has length zero and sends control to the create request.
		if (aCurrentInviteCode.length() != 0) {
			mInviteCode = aCurrentInviteCode;
			
			KumaApiHelper.ShowInviteCodeCreateDialog(mInviteCode);
			
		} else {
			//NameValuePairの生成
			List<NameValuePair> post_params = new ArrayList<NameValuePair>();
			
			post_params.add(new BasicNameValuePair("app_id", APP_ID));
			post_params.add(new BasicNameValuePair("user_key", getUniqueId()));

			//APIクライアントの生成
			String json = RequestBase("Invite", "create", post_params);
			
			//JSONデータの生成
			try {
				Gson gson = new Gson();
				InviteCode invite = gson.fromJson(json, InviteCode.class);
				if (invite != null && invite.status == true) {
					// Persisting the code makes the next call take the reuse branch above; commit
					// writes synchronously before the dialog is shown.
					prefs.edit().putString(SETTING_KEY_INVITE_CODE, invite.reward_key).commit();
					mInviteCode = invite.reward_key;
					
					KumaApiHelper.ShowInviteCodeCreateDialog(mInviteCode);
					
					aCurrentInviteCode = mInviteCode;
					return aCurrentInviteCode;
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			// Reached when the reply body is null, fails to decode or has a false status, so the
			// caller gets null and no dialog appears; a RuntimeException from RequestBase on a
			// non-200 reply is thrown before the try and leaves this method instead.
			aCurrentInviteCode = null;
		}

		return aCurrentInviteCode;
	}

	public static void StartInviteInput() {
		KumaApiHelper.ShowInviteCodeInputDialog();
	}


	/**
	 * Blocks on network I/O, so it runs on the thread started by ShowInviteCodeInputDialog.
	 * Returns true whenever the input reply decodes, whether the code was accepted or rejected,
	 * and false when a code was already redeemed, the create step throws while decoding, or the
	 * input request fails.
	 */
	public static boolean RequestInviteInput(String inputCode) {
		boolean ret = false;

		// PreferenceManagerの取得
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

		// 招待コードの有無チェック
		boolean aIsAlready = prefs.getBoolean(SETTING_KEY_INVITE_ALREADY, false);
		// The flag is set only after an accepted input, so each install redeems at most one code.
		if (aIsAlready == true) {
			KumaApiHelper.ShowMessageDialog(activity.getString(R.string.invite_input_error_already), "OK");
		} else {
			
			// 招待コードの再取得をチェック
			String aCurrentInviteCode = prefs.getString(SETTING_KEY_INVITE_CODE, "");
			// The user's own code is loaded or created first, without showing it; if creation
			// returns a false status, the method still goes on to the redeem request.
			if (aCurrentInviteCode.length() != 0) {
				mInviteCode =aCurrentInviteCode;
			} else {
				//NameValuePairの生成
				List<NameValuePair> post_params = new ArrayList<NameValuePair>();
				
				post_params.add(new BasicNameValuePair("app_id", APP_ID));
				post_params.add(new BasicNameValuePair("user_key", getUniqueId()));

				//APIクライアントの生成
				String json = RequestBase("Invite", "create", post_params);
				
				//JSONデータの生成
				try {
					Gson gson = new Gson();
					InviteCode invite = gson.fromJson(json, InviteCode.class);
					if (invite != null && invite.status == true) {
						prefs.edit().putString(SETTING_KEY_INVITE_CODE, invite.reward_key).commit();
						mInviteCode = invite.reward_key;
					}
				} catch (Exception e) {
					Log.d(TAG, e.toString());
					// Leaves with false and no dialog; the user sees nothing for a create failure.
					return ret;
				}
			}

			//NameValuePairの生成
			List<NameValuePair> post_params = new ArrayList<NameValuePair>();
			
			post_params.add(new BasicNameValuePair("app_id", APP_ID));
			post_params.add(new BasicNameValuePair("user_key", getUniqueId()));
			// Here reward_key carries the code the user typed, whereas in the create reply it is
			// the server-issued code.
			post_params.add(new BasicNameValuePair("reward_key", inputCode));

			//APIクライアントの生成
			try {
				String json = RequestBase("Invite", "input", post_params);

				//JSONデータの生成
				Gson gson = new Gson();
				Reward reward = gson.fromJson(json, Reward.class);
				if (reward != null) {
					if (reward.status == true) {
						
						// 入力フラグ保存など
						prefs.edit().putBoolean(SETTING_KEY_INVITE_ALREADY, true).commit();
						
						// 成功メッセージを表示
						KumaApiHelper.ShowMessageDialog(activity.getString(R.string.invite_complete), "OK");

						// Unity hears only about accepted codes; rejections are shown in a dialog
						// alone.
						UnitySendMessage("InvitationSucceed", "OK");
					} else {
						KumaApiHelper.ShowMessageDialog(activity.getString(R.string.invite_input_error), "OK");
					}
					// Set for both accept and reject, so true means the server answered, not that
					// the code was valid.
					ret = true;
				}
			} catch (Exception ex) {
				KumaApiHelper.ShowMessageDialog(activity.getString(R.string.invite_input_error), "OK");
				Log.d(TAG, ex.toString());
			}
		}

		return ret;
	}

	//招待コードの入力画面を表示
	public static void ShowInviteCodeInputDialog() {
		// Dialogs must be built on the UI thread, and this may be called from Unity or a worker
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final EditText editText = new EditText(activity);

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setTitle(R.string.invite_title);
				alertBuilder.setMessage(R.string.invite_input_description);
				alertBuilder.setView(editText);
				alertBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
				alertBuilder.setPositiveButton(R.string.invite_input_submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Empty input sends nothing; the dialog simply closes.
						if (editText.getText().toString().length() > 0) {
							// Dialogの入力内容を通信スレッドで渡す
							final String aInput = editText.getText().toString();
							// RequestInviteInput blocks on HTTP, so it runs on a new thread named
							// TAG; the dialogs it shows post themselves back to the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									RequestInviteInput(aInput);
								}
							}, TAG).start();
						}
					}
				});

				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		});
	}

	//招待者自身の回数をチェック

	public static void CheckInviteOwnerStatus() {
		// Polls how many people have used this install's code; runs a blocking request, so it
		// belongs off the UI thread.
		String uniqueId = getUniqueId();
		if (uniqueId != null) {

			// PreferenceManagerの取得
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

			//NameValuePairの生成
			List<NameValuePair> post_params = new ArrayList<NameValuePair>();
			
			post_params.add(new BasicNameValuePair("app_id", APP_ID));
			post_params.add(new BasicNameValuePair("user_key", uniqueId));

			//APIクライアントの生成
			try {
				String json = RequestBase("Invite", "status", post_params);
				//JSONデータの生成

				Gson gson = new Gson();
				InviteOwnerStatus inviteOwner = gson.fromJson(json, InviteOwnerStatus.class);
				// Only increases reach Unity: with 2 stored and a reply of 3, it stores 3 and
				// sends "3"; a later reply of 3 or 2 sends nothing. Failures of any kind are
				// dropped by the empty catch.
				if (inviteOwner != null) {
					if (inviteOwner.status == true) {

						// 得られた時のみ回数更新を行う
						if (inviteOwner.reward_count > prefs.getInt(SETTING_KEY_INVITE_COUNT, 0)) {

							// 招待数を保存
							prefs.edit().putInt(SETTING_KEY_INVITE_COUNT, inviteOwner.reward_count).commit();

							UnitySendMessage("InvitationOwnerSucceed", String.valueOf(inviteOwner.reward_count));

						}
					}
				}
			} catch (Exception e) {
				//動作をトラップ
			}
		}
	}

	//招待コードの表示画面を表示
	public static void ShowInviteCodeCreateDialog(final String InviteCode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// An EditText lets the user select and copy the code, while the null key listener
				// below blocks typing.
				EditText editText = new EditText(activity);
				editText.setText(InviteCode);
				// 表示のみで編集させない
				editText.setKeyListener(null);

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setTitle(R.string.invite_title);
				alertBuilder.setMessage(R.string.invite_description);
				alertBuilder.setView(editText);
				alertBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
				alertBuilder.setPositiveButton(R.string.invite_mail_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 招待コードをメールで送る
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_mail_title));
						// The body is filled from mInviteCode; both callers in this class set that
						// field to the shown code just before calling.
						String mailBody = String.format(activity.getString(R.string.invite_mail_body), mInviteCode);
						emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
						// The chooser lets the user pick which app sends the message.
						activity.startActivity(Intent.createChooser(emailIntent, "Mail"));
					}
				});

				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		});
	}

	//招待用のメッセージダイアログを表示
	public static void ShowMessageDialog(final String Message, final String PositiveButtonCaption) {
		// Uses the fixed invite title, yet the serial-number flow reuses it for its messages as
		// well.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setTitle(R.string.invite_title);
				alertBuilder.setMessage(Message);
				alertBuilder.setPositiveButton(PositiveButtonCaption, null);

				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Unity宛に送信
	 * @param Method
	 * @param argv
	 */
	public static void UnitySendMessage(String Method, String argv){
		// Every message from this helper goes to the same game object; Method names the receiving
		// method on it.
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, Method, argv);
	}

	/////////////////////////////////////////////////////////////////////////////////
	// ランキング
	/////////////////////////////////////////////////////////////////////////////////

	//ランキング送信ダイアログを表示
	public static void ShowRankingInputDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final EditText editText = new EditText(activity);

				// ランキングに表示される名前の編集を許可する際に入力可能な文字を制限します.
				InputFilter inputFilter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// Applied to each inserted chunk as a whole: typing "a" passes, pasting
						// "ab-c" inserts nothing. A deletion has an empty source, which fails the
						// pattern, and returning an empty string leaves the deletion in place.
						if(source.toString().matches("^[0-9a-zA-Z]+$")){
							// 英数字しか許可しない
							return source;
						}
						return "";
					}
				};
				InputFilter[] filters = new InputFilter[1];
				filters[0] = inputFilter;
				editText.setFilters(filters);

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setTitle(R.string.ranking_title);
				alertBuilder.setMessage(R.string.ranking_input_description);
				alertBuilder.setView(editText);
				alertBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
				alertBuilder.setPositiveButton(R.string.invite_input_submit, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						// Only a non-empty name goes to Unity; the filter above already limits it
						// to letters and digits.
						if (editText.getText().toString().length() > 0) {
							// UnityのResultPanelのsendDataAndUserCreateを呼び出す
							UnityPlayer.UnitySendMessage("ResultPanel", "sendDataAndUserCreate", editText.getText().toString());
						}
					 }
				});

				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		});
	}

	//ランキング送信ダイアログを表示
	public static void ShowRankingDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText editText = new EditText(activity);
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setTitle(R.string.ranking_title);
				alertBuilder.setMessage(R.string.ranking_description);
				alertBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
				// Confirming only asks Unity to send the data; the argument is an empty string.
				alertBuilder.setPositiveButton(R.string.invite_input_submit, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
							// UnityのResultPanelのsendDataに送る
								UnityPlayer.UnitySendMessage("ResultPanel", "sendData", "");

					 }
				});

				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		});
	}


	/////////////////////////////////////////////////////////////////////////////////
	// シリアルナンバー
	/////////////////////////////////////////////////////////////////////////////////

	//シリアルナンバーを送信
	public static boolean RequestSerialNumberInput(String serialNumber) {
		boolean ret = false;
		//NameValuePairの生成
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();

		post_params.add(new BasicNameValuePair("app_id", APP_ID));
		post_params.add(new BasicNameValuePair("user_key", getUniqueId()));
		post_params.add(new BasicNameValuePair("serial_number", serialNumber));
		// Fixed value sent alongside every serial-number request.
		post_params.add(new BasicNameValuePair("target_name", "appliStyle"));

		//APIクライアントの生成
		try {
			String json = RequestBase("Serialnumber", "input", post_params);
			//JSONデータの生成
			Gson gson = new Gson();
			SerialNumber serial = gson.fromJson(json, SerialNumber.class);
			if (serial != null) {
				if (serial.status == true) {		//成功時の処理
					KumaApiHelper.ShowMessageDialog(activity.getString(R.string.serialNumber_complete), "OK");
					UnitySendMessage("SerialNumberSucceed", "OK");
				} else {							//失敗時の処理
					// The server's English message strings are matched exactly; any other text,
					// including an unexpected wording, falls through to the incorrect-number
					// message, and a null message throws into the catch below, which shows that
					// same message.
					if(serial.message.equals("distribution is not started")){//未開始
						KumaApiHelper.ShowMessageDialog(activity.getString(R.string.serialNumber_is_not_started_error), "OK");
					}
					else if(serial.message.equals("SerialNumber is used already")){//入力済み
						KumaApiHelper.ShowMessageDialog(activity.getString(R.string.serialNumber_is_used), "OK");
					}
					else if(serial.message.equals("distribution end")){//終了済み
						KumaApiHelper.ShowMessageDialog(activity.getString(R.string.serialNumber_end_error), "OK");
					}
					else{//not found
						KumaApiHelper.ShowMessageDialog(activity.getString(R.string.serialNumber_incorrect_error), "OK");
					}

				}
				// True whenever a reply decoded, whatever its status, matching RequestInviteInput.
				ret = true;
			}
		} catch (Exception ex) {
			// Any failure, including a non-200 reply thrown by RequestBase, is reported to the
			// user as an incorrect number.
			KumaApiHelper.ShowMessageDialog(activity.getString(R.string.serialNumber_incorrect_error), "OK");
		}

		return ret;
	}


	//シリアルナンバーの入力画面を表示
	public static void ShowSerialNumberInputDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final EditText editText = new EditText(activity);

				// 入力可能な文字を制限します.
				InputFilter inputFilter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// Same chunk rule as the ranking filter, restricted to digits.
						if(source.toString().matches("^[0-9]+$")){
							// 数字しか許可しない
							return source;
						}
						return "";
					}
				};
				InputFilter[] filters = new InputFilter[1];
				filters[0] = inputFilter;
				editText.setFilters(filters);

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setTitle(R.string.serialNumber_title);
				alertBuilder.setMessage(R.string.serialNumber_input_description);
				alertBuilder.setView(editText);
				alertBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
				alertBuilder.setPositiveButton(R.string.invite_input_submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (editText.getText().toString().length() > 0) {
							// Dialogの入力内容を通信スレッドで渡す
							final String aInput = editText.getText().toString();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Blocking request kept off the UI thread; its result dialogs
									// post back to it.
									RequestSerialNumberInput(aInput);
								}
							}, TAG).start();
						}
					}
				});

				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		});
	}

	//ローディング開始
	public static void LoadingStart() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is created on each call and the reference replaced, so LoadingStop
				// dismisses only the most recent one.
				mProgressDialog = new ProgressDialog(activity);
				mProgressDialog.setMessage(activity.getResources().getString(
						R.string.ranking_loading_caption));
				// Not cancelable, so the spinner stays until LoadingStop is called.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.show();
			}
		});
	}

	//ローディング停止
	public static void LoadingStop() {
		// Expects LoadingStart's UI-thread runnable to have run already, since mProgressDialog is
		// only assigned there.
		mProgressDialog.dismiss();
	}

	//メッセージダイアログを表示(何にでも使えるようにする)
	public static void ShowMessage(final String Title, final String Message, final String PositiveButtonCaption) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setTitle(Title);
				alertBuilder.setMessage(Message);
				alertBuilder.setPositiveButton(PositiveButtonCaption, null);

				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Unity用の関数。
	 * 生成されたIDをRankingControllerのgetUniqueIdに送信する
	 */
	public static void getUniqueIdOnUnity() {
		// Lets Unity obtain the id through a callback message, since UnitySendMessage returns
		// nothing to Unity.
		String uniqueId = getUniqueId();
		
		UnityPlayer.UnitySendMessage("RankingController", "getUniqueId", uniqueId);
	}
	
	/**
	 * ユニークIDを文字列で返す
	 */
	public static String getUniqueIdString() {

		return getUniqueId();
	}
	
	
	/**
	 * ユニークIDの生成
	 * @return
	 */
	public static String getUniqueId() {

		// ゲストキー
		String guestId = getDeviceIdFromUUID();
		try {
			// Two steps: hash the persisted device id joined with a salt, then pass APP_ID, a
			// colon and that hash to Crypto.encrypt; the result is what the server receives as
			// user_key.
			guestId = Crypto.encryptMD5(guestId + ":" + "YOUR_HASH_SALT");
			guestId = Crypto.encrypt(APP_ID + ":" + guestId);		
		} catch (Exception e) {
			// On any failure the id becomes an empty string, and requests then send an empty
			// user_key.
			guestId = "";
			e.printStackTrace();
		}

		return guestId;
	}
	
	private static String getDeviceIdFromUUID() {
		final String prefKey = "KUMA_API_DEVICE_ID_UUID";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String deviceid = prefs.getString(prefKey, "");

		// The first call creates a random UUID plus a guest seed and stores it; later calls read
		// the same value back, so the id stays stable until the app's data is cleared.
		if (deviceid.length() == 0) {
			String guestSeed = Crypto.getGuestSeed();
			deviceid = UUID.randomUUID().toString() + guestSeed;
			prefs.edit().putString(prefKey, deviceid).commit();
		}

		return deviceid;
	}

	//KumaAPIのベースクライアント
	public static String RequestBase(String controller, String method, List<NameValuePair> requestParams){
	      String result = null;

	      //APIクライアントの生成
	      HttpClient httpClient = new DefaultHttpClient();
	      // For example controller "Invite" and method "create" post to the base address followed
	      // by "Invite/create".
	      HttpPost request = new HttpPost(mEndpointURL + controller + "/" + method);

	      //パラメータのセット
	      try {
	    	  // Parameters go out as a UTF-8 form-encoded body; if the encoding were refused, the
	    	  // request would go without a body.
	    	  request.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
	      } catch (UnsupportedEncodingException e1) {
	    	  e1.printStackTrace();
	      }
	      
	      try {
	          //リクエスト送信
	          HttpResponse response = httpClient.execute(request);
	          
	          // Only 200 yields a body; 404 and every other status throw RuntimeException, which
	          // the two catches below do not handle, so it reaches the caller after finally runs.
	          switch(response.getStatusLine().getStatusCode()){
	            //成功時処理
	            case 200:
	              // The body is decoded as UTF-8 whatever charset the response declares.
	              result = EntityUtils.toString(response.getEntity(),"UTF-8");
	              break;

	              //Not Found時
	            case 404:
	              throw new RuntimeException("NoData");

	              //異常終了時
	            default:
	              throw new RuntimeException("Error");
	          }

	      } catch (ClientProtocolException e) {
	      } catch (IOException e) {
	      } finally {

	        //クライアントの接続を開放
	        httpClient.getConnectionManager().shutdown();
	      }
	      
	      return result;
	}
	
	    public static boolean isConnected() {
	    	ConnectivityManager cm = (ConnectivityManager)activity.getApplicationContext()
    										.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	
	    	// No active network yields null, which is reported as disconnected.
	    	NetworkInfo ni = cm.getActiveNetworkInfo();
	    	
	    	if ( ni != null ) {
	    		return cm.getActiveNetworkInfo().isConnected();
	    	} else {
	    		return false;
	    	}
	    }

	    //
	    // 主にコアシステムからブラウザ等を開くURLスキーマ呼び出し用
	    //
	  public static void OpenURL(String url) {
		    try {
		      
		      // Any failure, such as no activity able to handle the URI, is dropped by the empty
		      // catch.
		      Uri uri = Uri.parse(url);
		      Intent i = new Intent(Intent.ACTION_VIEW, uri);
		      activity.startActivity(i);
		    } catch (Exception e) {
		      //URLスキーマ起動に失敗
		    }
	    }
}
