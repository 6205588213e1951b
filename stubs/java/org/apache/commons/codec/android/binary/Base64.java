/*
 * Stand-in for the Android-repackaged commons-codec Base64 that the library imports
 * (org.apache.commons.codec.android.binary). It hands each call on to the real
 * org.apache.commons.codec.binary.Base64 from commons-codec.
 */
package org.apache.commons.codec.android.binary;

public class Base64 {

	public static byte[] decodeBase64(String base64String) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(base64String);
	}

	public static String encodeBase64String(byte[] binaryData) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(binaryData);
	}
}
