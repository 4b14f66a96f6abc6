package com.ralsatec.global.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES and DES encryption helpers with MD5 based signatures.
 */
public class CryptoHelper {

  static String desAlgorithm = "DES";

  static String md5Algorithm = "MD5";

  static String separator = "A/=B";



  /**
   * Encrypts the string with AES/GCM and returns it as Base64.
   *
   * @param str plain text
   * @param sKey raw AES key
   * @return Base64 of the 12-byte nonce followed by the cipher text, or "" when the key is empty
   *     or encryption fails
   */
  @SuppressLint("TrulyRandom")
  public static String encryptAes(String str, String sKey) {
    // An empty key returns "" instead of throwing, so callers get the same "" for a missing key
    // and for a failed encryption.
    if (TextUtils.isEmpty(sKey)) {
      Logger.e("hgsdk", "asek empty error");
      return "";
    }
    byte[] encryptedData = null;
    try {
      // The key bytes use the platform default charset. AES accepts only 16, 24 or 32 key bytes,
      // so any other length fails in init and the method returns "".
      SecretKeySpec secretKey = new SecretKeySpec(sKey.getBytes(), "AES");
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      // The cipher creates a fresh nonce on every init. It is put before the sealed bytes, so a
      // decrypter must split it off the front before decrypting the rest.
      byte[] iv = cipher.getIV();
      byte[] sealed = cipher.doFinal(str.getBytes());
      encryptedData = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
    } catch (Exception e) {
      ErrorUtils.printExceptionInfo(e);
      return "";
    }
    return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
  }

  public static String toHex(byte[] bytes) {
    StringBuilder builder = new StringBuilder(2 * bytes.length);
    for (byte b : bytes) {
      // pad bytes below 0x10 to two digits
      if ((b & 0xF0) == 0) {
        builder.append("0");
      }
      // Masking with 0xFF stops negative bytes from sign-extending: -1 gives "ff", not "ffffffff".
      // Output is uppercase, so 0x0A becomes "0A".
      builder.append(Integer.toHexString(0xFF & b));
    }
    return builder.toString().toUpperCase();
  }

  /**
   * Decrypts a DES encrypted range of bytes.
   *
   * @param data cipher text
   * @param offset start of the range
   * @param len length of the range
   * @param key DES key
   * @return the UTF-8 plain text, or null on failure
   */
  public static String desDecrypt(byte[] data, int offset, int len, String key) {
    try {
      // DESKeySpec reads only the first 8 key bytes. A shorter key throws, which is caught here
      // and yields null.
      DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(desAlgorithm);
      Cipher cipher = Cipher.getInstance(desAlgorithm);
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKeySpec));
      byte[] temp = cipher.doFinal(data, offset, len);
      return new String(temp, "utf-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Inputs are hashed in order as one stream, so md5(a, b) equals the MD5 of a followed by b. The
   * result is 32 uppercase hex characters.
   */
  public static String md5(byte[]... input) {
    try {
      MessageDigest mdEnc = MessageDigest.getInstance(md5Algorithm);
      mdEnc.reset();
      int index = 0;

      for(int count = input.length; index < count; ++index) {
        byte[] b = input[index];
        mdEnc.update(b);
      }

      byte[] digest = mdEnc.digest();
      return toHex(digest);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Checks the signature of signed data and decrypts it.
   *
   * @param data Base64 cipher text, separator, signature and "=="
   * @param key signing key
   * @return the plain text, or null when the data or signature is invalid
   */
  public static String decryptWithSign(String data, String key) {
    // Only '/' from the separator is searched. The last one is taken because Base64 text may
    // contain '/', while the hex signature never does.
    int lastIndexOf = data.lastIndexOf(separator.charAt(1));

    // The cipher part must be non-empty and the signature must be at least one character long. The
    // final two characters are dropped as the trailing "==".
    if (lastIndexOf > 0 && lastIndexOf < data.length() - 2) {
      String sign = data.substring(lastIndexOf + 1, data.length() - 2);
      byte[] bt = Base64.decode(data.substring(0, lastIndexOf), Base64.NO_PADDING | Base64.NO_WRAP);
      // The signature covers the decoded cipher bytes, then the key bytes, then the whole
      // separator, in the same order encryptWithSign uses.
      String realSign = md5(bt, key.getBytes(), separator.getBytes());
      if (sign.equals(realSign)) {
        // The DES key must match the one built in encryptWithSign. Since only 8 bytes are read,
        // key "abcdefg" gives the effective key "MD5abcde".
        return desDecrypt(bt, 0, bt.length, md5Algorithm + key + separator + desAlgorithm);
      }
    }
    return null;
  }


  /**
   * Encrypts the string with DES.
   *
   * @param str plain text
   * @param txtKey DES key
   * @return the cipher text, or null on failure
   */
  public static byte[] desEncrypt(String str, String txtKey) {
    try {
      DESKeySpec dks = new DESKeySpec(txtKey.getBytes());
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
    // This key derivation must stay identical to decryptWithSign's, or signed data will no longer
    // decrypt.
    String k = md5Algorithm + key + separator + desAlgorithm;
    byte[] b = CryptoHelper.desEncrypt(plainString, k);
    String sign = md5(b, key.getBytes(), separator.getBytes());
    // Output is unpadded Base64, then '/', then the 32-character signature, then "==".
    // decryptWithSign relies on this exact layout.
    return Base64.encodeToString(b, Base64.NO_PADDING | Base64.NO_WRAP) +
      separator.charAt(1) +
      sign +
      "==";
  }


}
