package com.ralsatec.global.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption with MD5 based signatures.
 */
public class DesHelper {

  static String desAlgorithm = "DES";

  static String md5Algorithm = "MD5";

  static String separator = "A/=B";

  /**
   * Only the first 16 characters are ever indexed, because each index is masked to 0..15.
   */
  private final static char[] lowerHexDigits =
    "0123456789abcdefgh".toCharArray();

  private final static char[] upperHexDigits =
    "0123456789ABCDEFGH".toCharArray();



  /**
   * byte to hex string
   * @param bytes
   * @return
   */
  public static String toHex(byte[] bytes) {
    // Uppercase output matches CryptoHelper.toHex, so signatures from either class compare equal.
    return toHex(bytes, upperHexDigits);
  }

  /**
   * byte to hex string with the given digits
   * @param bytes
   * @param digits
   * @return
   */
  public static String toHex(byte[] bytes, char[] digits) {

    int length = bytes.length;
    char[] chars = new char[length + length];

    for(int i = 0; i < bytes.length; ++i) {
      byte value = bytes[i];
      // The shift happens before the mask, and the mask removes sign extension. Byte 0xAB (-85)
      // gives -6 & 15 = 10, 'A', then -85 & 15 = 11, 'B'.
      chars[2 * i] = digits[15 & value >> 4];
      chars[2 * i + 1] = digits[15 & value];
    }

    return new String(chars);
  }

  /**
   * MD5
   * @param input
   * @return
   */
  public static String md5(byte[]... input){
    try {
      MessageDigest mdEnc = MessageDigest.getInstance(md5Algorithm);
      mdEnc.reset();

      // Inputs are hashed in argument order. Reordering them changes every signature.
      for (byte[] b : input) {
        mdEnc.update(b);
      }

      byte[] digest = mdEnc.digest();
      return toHex(digest);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Encrypts the string with DES.
   *
   * @param str plain text
   * @param sKey DES key
   * @return the cipher text, or null on failure
   */
  public static byte[] desEncrypt(String str, String sKey) {
    try {
      DESKeySpec dks = new DESKeySpec(sKey.getBytes());
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(desAlgorithm);
      Cipher cipher = Cipher.getInstance(desAlgorithm);
      cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(dks));
      return cipher.doFinal(str.getBytes("utf-8"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Encrypts the string with DES and appends an MD5 signature.
   *
   * @param plainString plain text
   * @param key signing key
   * @return Base64 cipher text, separator, signature and "=="
   */
  public static String encryptWithSign(String plainString, String key) {
    // Same key derivation and signature layout as CryptoHelper, so its output verifies in
    // CryptoHelper.decryptWithSign.
    String k = md5Algorithm + key + separator + desAlgorithm;
    byte[] b = DesHelper.desEncrypt(plainString, k);
    String sign = md5(b, key.getBytes(), separator.getBytes());
    return Base64.encodeToString(b, Base64.NO_PADDING | Base64.NO_WRAP) +
      separator.charAt(1) +
      sign +
      "==";
  }
}
