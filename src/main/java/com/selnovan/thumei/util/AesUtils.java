/*
 * Encrypts a string with AES in CBC mode, using the shared key and a fresh random IV, then
 * hex-encodes the IV and the ciphertext into one lowercase string. decrypt reverses this by
 * splitting off the IV hex first. The cipher is asked for no padding, so encrypt pads by hand with
 * zero bytes to make the data given to doFinal a whole number of blocks.
 */
package com.selnovan.thumei.util;

import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	/**
	 * Sets both the IV length and the padding unit, so encrypt and decrypt must see the same
	 * value.
	 */
	public static int blockSize = 16;// 携带的初始向量固定长度为16
	public static String aesKey = "REPLACE_WITH_KEY";// aes 密钥长度只能为 16 24 32位

	/**
	 * Each byte yields two lowercase hex digits, high nibble first: the byte 0xA5 (-91) gives
	 * "a5", and an empty array gives "".
	 */
	public static String toHex(byte buf[]) { // byte[]转成Hex
		char[] chars = "0123456789abcdef".toCharArray();
		StringBuilder sb = new StringBuilder("");
		byte[] bs = buf;
		int nibble;
		for (int i = 0; i < bs.length; i++) {
			nibble = (bs[i] & 0x0f0) >> 4;
			sb.append(chars[nibble]);
			nibble = bs[i] & 0x0f;
			sb.append(chars[nibble]);
		}
		return sb.toString();
	}

	/**
	 * Takes lowercase digits only; a character missing from the table gives -1 from indexOf. An
	 * odd trailing digit is ignored, because the array length is half the string length rounded
	 * down.
	 */
	public static byte[] fromHex(String hex) { // Hex转成byte[]
		char[] chars = hex.toCharArray();
		byte[] bytes = new byte[hex.length() / 2];
		int charIndex = 0;
		for (int i = 0; i < bytes.length; i++) {
			int high = "0123456789abcdef".indexOf(chars[charIndex]);
			charIndex++;
			int low = "0123456789abcdef".indexOf(chars[charIndex]);
			charIndex++;
			// Addition binds tighter than &, so "a5" gives 10*16+5 = 165, stored as the byte -91.
			bytes[i] = (byte) (high * 16 + low & 0xff);
		}
		return bytes;
	}

	public static byte[] randomIv() {
		byte[] iv = new byte[blockSize];
		new SecureRandom().nextBytes(iv);
		return iv;
	}

	public static String encrypt(String src) {
		String ret = null;
		try {
			byte[] iv = randomIv();

			/* iv is an AES initialisation vector */
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			Cipher enc = Cipher
					.getInstance("AES/CBC/NoPadding");
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
			enc.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);

			int plainLen = src.getBytes().length; // adatok hossza
			// The padded length is always the next multiple of blockSize strictly above plainLen:
			// 5 bytes become 16, and 16 bytes become 32, so input that already fills whole blocks
			// still gains a block of zeros.
			byte[] input = new byte[plainLen + blockSize - plainLen % blockSize];// 原始数据
			System.arraycopy(src.getBytes(), 0, input, 0, plainLen);

			byte[] encoded = enc.doFinal(input);// 编码后密文

			// With the default 16-byte block the first 32 hex characters are the IV, which is the
			// split decrypt relies on; any exception leaves ret null.
			ret = toHex(iv) + toHex(encoded);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String decrypt(String enc_msg) {
		Log.i("zxc","---------------:"+enc_msg);
		String ret = null;
		try {
			// The first blockSize*2 hex characters hold the IV that encrypt wrote.
			byte[] iv = fromHex(enc_msg.substring(0, blockSize * 2));
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
			Cipher dec = Cipher
					.getInstance("AES/CBC/NoPadding");
			dec.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);

			byte[] input = fromHex(enc_msg.substring(blockSize * 2));
			byte[] decoded = dec.doFinal(input);

			 // The zero padding bytes are not removed, so the text ends with NUL characters. Any
			 // exception, such as input that is too short, returns null.
			 ret = new String(decoded);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
