/*
 * Converts between bytes and Base64 text that uses the A–Z, a–z, 0–9, +, / alphabet and '='
 * padding. encode works in 3-byte groups and inserts CRLF after every 60 output characters. decode
 * reads 4-character groups and skips whitespace and characters outside the alphabet between them;
 * it stops at padding or when fewer than four characters remain.
 */
package com.garralin.cloudquery_leader.wyjz.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {

	static final char[] charTab = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Maps one character to its 6-bit value (A=0, a=26, 0=52, +=62, /=63). '=' counts as 0 so
	 * padding adds no bits, and any other character gives -1.
	 */
	static int decode(char c) {
		if (c >= 'A' && c <= 'Z')
			return c - 'A';
		if (c >= 'a' && c <= 'z')
			return c - 'a' + 26;
		if (c >= '0' && c <= '9')
			return c - '0' + 26 + 26;
		switch (c) {
			case '+':
				return 62;
			case '/':
				return 63;
			case '=':
				return 0;
			default:
				Log.d("decode: ", String.valueOf(c));
				return -1;
		}
	}

	public static void decode(String base64, OutputStream decodedBytes)
			throws IOException {
		int n = base64.length();
		int i = 0;

		while (true) {
			// skip whitespace and line breaks between groups
			while (i < n && (base64.charAt(i) <= ' ' || decode(base64.charAt(i)) == -1))
				i++;

			if (i + 3 >= n)
				break;

			// Packs four 6-bit values into 24 bits. For example, "TWE=" gives 19, 22, 4 and 0, so
			// x = 5071104; bytes 77 and 97 are written before the '=' at i+3 ends the loop.
			int x = (((decode(base64.charAt(i)) << 6) + decode(base64
					.charAt(i + 1))) << 12)
					+ (((decode(base64.charAt(i + 2)) << 6) + decode(base64
					.charAt(i + 3))));

			decodedBytes.write((x >> 16) & 255);
			if (base64.charAt(i + 2) == '=')
				break;
			decodedBytes.write((x >> 8) & 255);
			if (base64.charAt(i + 3) == '=')
				break;
			decodedBytes.write(x & 255);

			i += 4;
		}

	}

	public static byte[] decode(String base64) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			decode(base64, bo);
		} catch (IOException e) {
			// ByteArrayOutputStream writes do not raise IOException, so this branch would only
			// yield an empty array.
			return new byte[0];
		}
		return bo.toByteArray();
	}

	public static String encode(byte[] bs) {
		return encode(bs, 0, bs.length, null).toString();
	}

	public static StringBuffer encode(byte bs[], int offset, int length,
									  StringBuffer base64) {
		if (base64 == null)
			base64 = new StringBuffer(bs.length * 3 / 2);

		// n is the last index at which a full 3-byte group can start. For example, offset 0 and
		// length 5 give n = 2, so one group is encoded and i ends at 3 with two bytes left.
		int n = offset + length - 3;

		int count = 0;
		int i = offset;
		while (i <= n) {

			int x = ((bs[i] & 255) << 16) | ((bs[i + 1] & 255) << 8)
					| (bs[i + 2] & 255);

			base64.append(charTab[(x >> 18) & 63]);
			base64.append(charTab[(x >> 12) & 63]);
			base64.append(charTab[(x >> 6) & 63]);
			base64.append(charTab[x & 63]);

			i += 3;
			count++;

			// A CRLF is appended after every 15th full group, that is, every 60 characters.
			if (count >= 15) {

				count = 0;
				base64.append("\r\n");
			}
		}

		// Two leftover bytes become three characters plus '=', and one leftover byte becomes two
		// characters plus '=='. With length 5 the output is 8 characters.
		if (i == offset + length - 2) {

			int x = ((bs[i] & 255) << 16) | ((bs[i + 1] & 255) << 8);

			base64.append(charTab[(x >> 18) & 63]);
			base64.append(charTab[(x >> 12) & 63]);
			base64.append(charTab[(x >> 6) & 63]);
			base64.append("=");
		} else if (i == offset + length - 1) {

			int x = ((bs[i] & 255) << 16);

			base64.append(charTab[(x >> 18) & 63]);
			base64.append(charTab[(x >> 12) & 63]);
			base64.append("==");
		}

		return base64;
	}

}
