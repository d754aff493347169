/*
 * Drives the invite, serial number, ranking, loading, message and URL features of KumaApiHelper
 * against the loopback server. Each test starts with a freshly launched activity whose startup
 * traffic has finished and whose log is cleared, so sent() holds only what the test itself causes.
 * Codes from other users come from calling the API directly under a new user_key, and server hit
 * counts are compared with their values at the start of a test, because the server outlives each
 * test.
 */
package jp.valdefen.enmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class KumaApiHelperTest extends EnmoonTestBase {

	@Before
	public void launchApp() throws InterruptedException
	{
		launch();
		awaitBackground();
		// Clearing after startup drops launch-time messages such as the daily present, so checks
		// on the size of sent() start from zero.
		ShadowLog.clear();
	}

	/** 別のユーザーとしてKuma APIを呼ぶ */
	private static String asUser(String user, String method, String rewardKey)
	{
		// Posts app_id, the given user_key and reward_key to Invite/<method>, so the server sees a
		// different user from the app; rewardKey is null for create.
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("app_id", KumaApiHelper.APP_ID),
				new BasicNameValuePair("user_key", user), new BasicNameValuePair("reward_key", rewardKey));
		return KumaApiHelper.RequestBase("Invite", method, params);
	}

	private static String friendCode()
	{
		// The nanoTime suffix gives each call its own user_key.
		String json = asUser("friend" + System.nanoTime(), "create", null);
		// The reply must be a JSON object with a string reward_key; any other shape throws and
		// fails the test.
		return JsonParser.parseString(json).getAsJsonObject().get("reward_key").getAsString();
	}

	private String text(int id)
	{
		return activity.getString(id);
	}

	@Test
	public void inviteCodeIsCreatedOnceAndMailedFromTheDialog()
	{
		int asked = server.hits("Invite/create");
		String code = KumaApiHelper.RequestInviteCreate();
		assertEquals(8, code.length());
		assertEquals(code, field().getText().toString());
		// A null key listener means the shown code cannot be edited by typing.
		assertNull(field().getKeyListener());

		press();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(R.string.invite_mail_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(code));

		// A second request must return the same code and fill the field again without a new
		// Invite/create hit, which the final count of asked + 1 confirms.
		assertEquals(code, KumaApiHelper.RequestInviteCreate());
		assertEquals(code, field().getText().toString());
		assertEquals(asked + 1, server.hits("Invite/create"));
	}

	@Test
	public void inviteInputAcceptsAnotherUsersCodeOnce() throws InterruptedException
	{
		int inputs = server.hits("Invite/input");
		KumaApiHelper.StartInviteInput();
		// An empty entry must not reach the server, so the Invite/input count stays where it was.
		submit("");
		assertEquals(inputs, server.hits("Invite/input"));

		KumaApiHelper.StartInviteInput();
		submit("nocode");
		assertEquals(text(R.string.invite_input_error), message());

		KumaApiHelper.StartInviteInput();
		AlertDialog input = dialog();
		click(friendCode());
		// click ran only the button's task, so the input dialog is still the latest until the
		// request thread finishes and its result is idled in.
		assertSame(input, dialog());
		awaitBackground();
		idle();
		assertEquals(text(R.string.invite_complete), message());
		assertTrue(sent().contains("GameManager.InvitationSucceed(OK)"));
		Context context = activity.getApplicationContext();
		// Success must also store SETTING_KEY_INVITE_ALREADY in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KumaApiHelper.SETTING_KEY_INVITE_ALREADY, false));

		KumaApiHelper.StartInviteInput();
		submit(friendCode());
		// After a success, even a new friend's code gives the already-invited message.
		assertEquals(text(R.string.invite_input_error_already), message());
		// Across all four attempts, only the one InvitationSucceed message may have reached the
		// game.
		assertEquals(1, sent().size());
	}

	@Test
	public void ownerStatusSendsOnlyARisenCount()
	{
		String code = KumaApiHelper.RequestInviteCreate();
		KumaApiHelper.CheckInviteOwnerStatus();
		// Nobody has entered the new code yet, so the check must send nothing.
		assertTrue(sent().isEmpty());

		asUser("friend" + System.nanoTime(), "input", code);
		KumaApiHelper.CheckInviteOwnerStatus();
		KumaApiHelper.CheckInviteOwnerStatus();
		// After one friend enters the code, two checks send a single message with count 1: the
		// second check finds no rise over the stored count.
		assertEquals(Arrays.asList("GameManager.InvitationOwnerSucceed(1)"), sent());
		Context context = activity.getApplicationContext();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt(KumaApiHelper.SETTING_KEY_INVITE_COUNT, 0));
	}

	@Test
	public void serialNumberSucceedsOnceAndEachRefusalHasItsMessage() throws InterruptedException
	{
		KumaApiHelper.ShowSerialNumberInputDialog();
		field().setText("12a");
		// Setting "12a" must leave the field empty, not "12", so the whole text is refused because
		// of the letter.
		assertEquals("", field().getText().toString());
		AlertDialog input = dialog();
		click("11112222");
		assertSame(input, dialog());
		awaitBackground();
		idle();
		assertEquals(text(R.string.serialNumber_complete), message());
		assertEquals(Arrays.asList("GameManager.SerialNumberSucceed(OK)"), sent());

		// The first code was just used, so it must now come back as used; the other three are each
		// expected to give their own refusal message.
		String[][] refusals = { { "11112222", text(R.string.serialNumber_is_used) },
				{ "33334444", text(R.string.serialNumber_is_not_started_error) },
				{ "55556666", text(R.string.serialNumber_end_error) },
				{ "99999999", text(R.string.serialNumber_incorrect_error) } };
		for (String[] refusal : refusals) {
			assertTrue(KumaApiHelper.RequestSerialNumberInput(refusal[0]));
			// No await or idle comes between the call and this check, so the result dialog must
			// already be showing when the call returns.
			assertEquals(refusal[1], message());
		}
		assertEquals(1, sent().size());
	}

	@Test
	public void rankingDialogsSendTheNameOrTheData() throws InterruptedException
	{
		KumaApiHelper.ShowRankingInputDialog();
		field().setText("ab-1");
		// "ab-1" is refused as a whole, so the field stays empty before the real name is
		// submitted.
		assertEquals("", field().getText().toString());
		submit("Kuma1");
		KumaApiHelper.ShowRankingDialog();
		press();
		// The name dialog sends the name through sendDataAndUserCreate, while the plain ranking
		// dialog's button sends sendData() with no argument, in that order.
		assertEquals(Arrays.asList("ResultPanel.sendDataAndUserCreate(Kuma1)", "ResultPanel.sendData()"), sent());
	}

	@Test
	public void loadingSpinnerAndMessageDialog()
	{
		KumaApiHelper.LoadingStart();
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		assertEquals(text(R.string.ranking_loading_caption), shadowOf(spinner).getMessage().toString());
		KumaApiHelper.LoadingStop();
		assertFalse(spinner.isShowing());

		KumaApiHelper.ShowMessage("題", "本文", "OK");
		assertEquals("題", shadowOf(dialog()).getTitle().toString());
		assertEquals("本文", message());
	}

	@Test
	public void uniqueIdIsStableAndSentToRanking()
	{
		String id = KumaApiHelper.getUniqueId();
		assertFalse(id.isEmpty());
		// Both getters must give the same id, and getUniqueIdOnUnity passes it to the game as
		// RankingController.getUniqueId(<id>).
		assertEquals(id, KumaApiHelper.getUniqueIdString());
		KumaApiHelper.getUniqueIdOnUnity();
		assertEquals(Arrays.asList("RankingController.getUniqueId(" + id + ")"), sent());
	}

	@Test
	public void connectionFollowsNetworkAndOpenUrlStartsView()
	{
		assertTrue(KumaApiHelper.isConnected());
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Removing the active network after a true result must give false, so isConnected reads
		// the current network on each call.
		assertFalse(KumaApiHelper.isConnected());

		KumaApiHelper.OpenURL("https://example.com/moon");
		Intent view = shadowOf(activity).getNextStartedActivity();
		// OpenURL must start an ACTION_VIEW intent carrying the URL unchanged as its data.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/moon", view.getDataString());
	}
}
