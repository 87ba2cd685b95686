/*
 * Computes the MD5 digest of a string as exactly 32 lowercase hex characters.
 */
package com.renrevik.pay.wxpay;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

	public static String md5(String string) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset.
	        messagedigest.update(string.getBytes());
	        byte[] resultByteArray = messagedigest.digest();
	        // BigInteger drops leading zero digits, so the hex string is left-padded. For example,
	        // a digest starting with byte 0x0a gives 31 characters, which are padded to 32.
	        BigInteger bi = new BigInteger(1, resultByteArray);
	        String md5 = bi.toString(16);
	        while (md5.length() < 32) {
	        	md5 = "0" + md5;
	        }
	        return md5;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

}
