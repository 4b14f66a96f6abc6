/*
 * Helpers that turn byte arrays and input streams into bytes or text; the UTF-8 helpers chain
 * toInputStream into readString.
 */
package com.ralsatec.global.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Copy and object to string utils.
 *
 */
public class StreamUtils {

    /**
     * byte[] 转换成 InputStream
     *
     * @param data 待转换字节数据
     * @return 转换结果字节流
     */
    public static InputStream toInputStream(byte[] data) throws Exception {
        return new ByteArrayInputStream(data);
    }

    public static String readString(InputStream is, String encode) throws Exception {
        StringBuffer out = new StringBuffer();
        String s = new String();
        // Decodes as UTF-8 line by line, so every line, including the last, ends with "\n", and
        // "\r\n" endings become "\n"; an empty stream gives "". Example: the bytes of "a\r\nb"
        // yield "a\nb\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        while ((s = reader.readLine()) != null) {
            out.append(s);
            out.append("\n");
        }
        reader.close();
        return out.toString();
    }

    public static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[0x1000];
        // Copies in 4096-byte chunks until read returns -1; the input stream is left open.
        for (int len = 0; (len = input.read(buffer, 0, buffer.length)) != -1; ) output.write(buffer, 0, len);
        return output.toByteArray();
    }

    public static String readUtf8(final InputStream is) throws Exception {
        return readString(is, "UTF-8");
    }

    public static String readUtf8Bytes(final byte[] data) throws Exception {
        return readUtf8(toInputStream(data));
    }
}
