/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hexadecimal. The
 * input is either the string given to the constructor or any string passed to getHashFromString. A
 * null or empty input, or any failure while hashing, gives null.
 */
package com.callanix.talent.common.utils;

import java.security.MessageDigest;

public class StringToMD5 {
	String input;

	public StringToMD5(String str) {
		input = str;

	}

	public StringToMD5() {
	}

	public String getMD5String() {
		return getHashFromString(input);
	}

	public final String getHashFromString(String text) {
		if ((text == null) || (text.length() == 0))
			return null;
		// the default MD5 algorithm is already initialized
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			// generate the hash
			byte[] sbyte = text.getBytes("utf-8");
			md5.update(sbyte, 0, sbyte.length);
			sbyte = md5.digest();

			return convertToHex(sbyte);
		} catch (Exception e) {
			return null;
		}
	}

	
	private static final String convertToHex(byte[] data) {
		if ((data == null) || (data.length == 0)) {
			return null;
		}
		int i = 0;
		StringBuffer buf = new StringBuffer();

		while (i < data.length) {
			// Each byte gives two characters, high nibble first, so byte 0xAB gives "ab" and a
			// 16-byte digest becomes 32 characters. The mask after the shift drops the sign bits
			// that widening a negative byte adds.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((halfbyte >= 0) && (halfbyte <= 9)) {
					buf.append((char) ('0' + halfbyte));
				} else {
					buf.append((char) ('a' + (halfbyte - 10)));
				}
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
			i++;
		}
		return buf.toString();
	}
}
