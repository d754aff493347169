/*
 * 広告リクエストのスタンドイン(stand-in): 中身は持たない。
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
