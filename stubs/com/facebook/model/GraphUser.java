/*
 * Facebookユーザーのスタンドイン(stand-in): 中身は持たない。
 */
package com.facebook.model;

public interface GraphUser {
}
