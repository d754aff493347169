/*
 * Facebookフィードダイアログのスタンドイン(stand-in): 投稿はしない。
 * 投稿の名前、説明、リンクを表示するだけの普通のDialog。
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, Bundle params)
	{
		super(context);
		TextView text = new TextView(context);
		text.setText(params.getString("name") + "\n" + params.getString("description") + "\n" + params.getString("link"));
		setContentView(text);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;

		public FeedDialogBuilder(Context context, Session session, Bundle params)
		{
			this.context = context;
			this.params = params;
		}

		/**
		 * The listener is dropped and never called, unlike the SDK, which calls it when the dialog
		 * closes.
		 */
		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(context, params);
		}
	}
}
