/*
 * Facebookセッション状態のスタンドイン(stand-in)。
 */
package com.facebook;

/**
 * The SDK defines more states, including CLOSED.
 */
public enum SessionState {
	CREATED,
	OPENED,
}
