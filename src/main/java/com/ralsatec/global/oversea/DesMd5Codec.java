/*
 * Encrypts a string with DES and appends an MD5 digest, so decrypt can reject altered or wrongly
 * keyed input before decrypting. Both directions build the same DES key string from the caller's
 * key, and the digest covers the ciphertext, the key bytes and the separator bytes. A token is
 * Base64 ciphertext, one '/', 32 uppercase hex digest characters, then "==".
 */
package com.ralsatec.global.oversea;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesMd5Codec {
    static String digestAlgorithm = "MD5";
    static String cipherAlgorithm = "DES";

    static String separator = "A/=B";

    public static String encrypt(String message, String key) {
        // DESKeySpec reads only the first 8 bytes of this combined string, while the digest below
        // covers the whole key.
        byte[] result = encryptDes(message, digestAlgorithm + key + separator + cipherAlgorithm);
        String digest = md5(result, key.getBytes(), separator.getBytes());
        // Hex digests contain no '/', so the last '/' in the token marks the separator even when
        // the Base64 part contains '/' itself.
        return Base64.encodeToString(result, Base64.NO_WRAP | Base64.NO_PADDING) + separator.charAt(1) + digest + "==";
    }

    public static String decrypt(String str, String key) {
        int pos = str.lastIndexOf(separator.charAt(1));

        // Needs at least one character before the separator and two after it; the final two
        // characters are dropped as the trailing "==" without being checked.
        if (pos <= 0 || pos >= str.length() - 2) {
            return null;
        }

        String digest = str.substring(pos + 1, str.length() - 2);
        byte[] data = Base64.decode(str.substring(0, pos), Base64.NO_WRAP | Base64.NO_PADDING);

        String digestValue = md5(data, key.getBytes(), separator.getBytes());
        // A wrong key or altered ciphertext changes the digest, so null is returned before any DES
        // work.
        if (!digest.equals(digestValue)) {
            return null;
        }

        return decryptDes(data, 0, data.length, digestAlgorithm + key + separator + cipherAlgorithm);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            int value;
            // Example: 0x0A has a zero high nibble and becomes "0" + "a"; 0xF3 is masked to 243
            // and gives "f3"; uppercasing yields "0AF3".
            if ((b & 0xF0) != 0) {
                value = b & 0xFF;
            } else {
                // single hex digit, pad with a leading zero
                builder.append("0");
                value = b & 0xF;
            }
            builder.append(Integer.toHexString(value));
        }
        return builder.toString().toUpperCase();
    }

    public static String decryptDes(byte[] data, int offset, int len, String key) {
        try {
            // 从原始密匙数据创建DESKeySpec对象
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(cipherAlgorithm);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey);
            // 正式执行解密操作
            byte[] realData = cipher.doFinal(data, offset, len);
            // Uses the platform default charset, matching getBytes in encryptDes.
            return new String(realData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5(byte[] ... items) {
        try {
            MessageDigest md5 = MessageDigest.getInstance(digestAlgorithm);
            md5.reset();
            for (byte[] item : items) {
                md5.update(item);
            }
            byte[] result = md5.digest();
            return bytesToHex(result);
        } catch (NoSuchAlgorithmException err) {
            err.printStackTrace();
        }
        return "";
    }

    public static byte[] encryptDes(String data, String key) {
        try {
            // 从原始密匙数据创建DESKeySpec对象
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(cipherAlgorithm);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey);
            // 正式执行加密操作
            return cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
