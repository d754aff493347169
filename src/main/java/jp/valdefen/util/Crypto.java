/*
 * Turns text into lowercase hex strings: an MD5 digest, an AES encryption under the fixed key, or
 * 16 random bytes from SecureRandom. All three go through toHex, which gives two characters per
 * byte, so the digest and the seed are each 32 characters long.
 */
package jp.valdefen.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化ユーティリティ
 */
public class Crypto {

	/** AESの鍵(16バイト) */
	private static final String CRYPTO_KEY = "YOUR_CRYPTO_KEY!";

	/**
	 * MD5ダイジェストを小文字の16進文字列で返す
	 */
	public static String encryptMD5(String text) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		return toHex(md.digest(text.getBytes("UTF-8")));
	}

	/**
	 * AESで暗号化し、フォームの値として送れるよう16進文字列で返す(同じ入力には同じ結果)
	 */
	public static String encrypt(String text) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Cipher.init throws InvalidKeyException unless the key's UTF-8 bytes number 16, 24 or 32.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CRYPTO_KEY.getBytes("UTF-8"), "AES"));
		// PKCS5 padding rounds up to whole 16-byte blocks: 5 UTF-8 bytes become 16, which is 32
		// hex characters; exactly 16 bytes gain a full extra block, which is 64.
		return toHex(cipher.doFinal(text.getBytes("UTF-8")));
	}

	/**
	 * ゲストID用のランダムな種
	 */
	public static String getGuestSeed()
	{
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return toHex(seed);
	}

	private static String toHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops sign extension, so byte -1 prints as ff, and %02x pads 10 to
			// 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
