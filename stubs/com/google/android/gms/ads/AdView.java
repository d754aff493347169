/*
 * 広告バナーのスタンドイン(stand-in): 広告は取得しない。
 * レイアウトから生成される単色のバナーで「広告」と表示し、loadAdはリクエストをログに出すだけ。
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here, where the SDK's AdView is a ViewGroup.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.rgb(255, 200, 0));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setText("広告");
	}

	public void loadAd(AdRequest request)
	{
		Log.i("AdView", "loadAd " + request);
	}
}
