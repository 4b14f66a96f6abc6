package com.ralsatec.global.utils;

import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex. This differs from the uppercase form in CryptoHelper.
 */
public final class Md5Utils {

  /**
   * MD5 of a string as a lowercase hex string.
   *
   * @param str
   * @return
   */
  public static String md5HexOfString(String str) {
    try {
      // Uses the platform default charset. A null string ends up returning "".
      return md5Hex(str.getBytes());
    } catch (Exception e) {
    }
    return "";
  }

  /**
   * MD5 of the bytes as a lowercase hex string.
   *
   * @param m
   * @return
   */
  public static String md5Hex(byte[] m) {
    if (m == null) {
      return "";
    }
    try {
      MessageDigest mDigest = MessageDigest.getInstance("MD5");
      mDigest.update(m);
      byte[] md = mDigest.digest();
      int j = md.length;
      char str[] = new char[j * 2];
      int k = 0;
      for (int i = 0; i < j; i++) {
        byte byte0 = md[i];
        // byte0 is sign-extended to int before >>>, so the mask is what keeps the index in 0..15.
        // 0xF0 gives 15, 'f'.
        str[k++] = hexDigits[byte0 >>> 4 & 0xf];
        str[k++] = hexDigits[byte0 & 0xf];
      }
      return new String(str);
    } catch (Exception e) {
    }
    return "";
  }

  /**
   * Hex char sets
   */
  private static final char[] hexDigits =
    {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      'a', 'b', 'c', 'd', 'e', 'f'};

}
