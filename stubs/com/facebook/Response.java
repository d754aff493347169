/*
 * Facebookレスポンスのスタンドイン(stand-in): 中身は持たない。
 */
package com.facebook;

public class Response {
}
