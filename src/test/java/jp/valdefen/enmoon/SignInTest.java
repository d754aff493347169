/*
 * Checks the Facebook wall post and the Google+ connection through MoonActivity. The feed dialog
 * must show name, description and link on three lines; a failed connection with a resolution must
 * start it under request code 9000; only a RESULT_OK return reconnects; and a result under request
 * code 64206 must go to the Facebook session without touching Google+.
 */
package jp.valdefen.enmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends EnmoonTestBase {

	@Test
	public void facebookWallPostShowsFeedDialog()
	{
		launch();
		KumaApiHelper.postFacebookWall("https://example.com/moon", "月の名前", "月の説明", "https://example.com/moon.png");
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed instanceof WebDialog);
		assertTrue(feed.isShowing());
		// The dialog's content frame holds one TextView, whose text joins name, description and
		// link with newlines.
		String text = ((TextView) ((android.view.ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		assertEquals("月の名前\n月の説明\nhttps://example.com/moon", text);
	}

	@Test
	public void googlePlusResolvesFailureAndOtherResultsGoToFacebook()
	{
		launch();
		// Connect calls are counted by the lines logged under PlusClient, so each reconnect raises
		// this count by one.
		assertEquals(1, logged("PlusClient", "connect"));
		assertEquals(1, logged("GooglePlusHelper", "connected"));

		// The error code is passed through unused; the non-null Intent alone makes hasResolution
		// true.
		activity.onConnectionFailed(new ConnectionResult(4, new Intent("sign-in")));
		ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9000, resolution.requestCode);
		activity.onActivityResult(9000, Activity.RESULT_CANCELED, null);
		// A cancelled resolution must not reconnect, so the count stays at 1 until RESULT_OK
		// raises it to 2.
		assertEquals(1, logged("PlusClient", "connect"));
		activity.onActivityResult(9000, Activity.RESULT_OK, null);
		assertEquals(2, logged("PlusClient", "connect"));

		KumaApiHelper.postFacebookWall("https://example.com/moon", "月", "説明", "");
		activity.onActivityResult(64206, Activity.RESULT_OK, null);
		assertEquals(1, logged("Session", "onActivityResult 64206"));
		// The 64206 result must be logged by the Facebook session, and the connect count must stay
		// at 2.
		assertEquals(2, logged("PlusClient", "connect"));
	}
}
