/*
 * Facebook例外のスタンドイン(stand-in)。
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
