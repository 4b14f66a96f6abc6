/*
 * Checks that HttpHeaders still accepts add after putAll is given read-only lists, and that the
 * source map keeps its single original value.
 */
package com.ralsatec.global.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpHeadersTest {

    @Test
    public void addAfterPutAllKeepsTheSourceMapAndItsReadOnlyLists() {
        // HttpURLConnection's header fields are read-only lists
        Map<String, List<String>> fields = Collections.singletonMap("Set-Cookie", Collections.singletonList("a=1"));
        HttpHeaders headers = new HttpHeaders.Builder().putAll(fields).build();

        headers.add("Set-Cookie", "b=2");
        // Values under one name are joined with ";" in insertion order, "a=1" then "b=2".
        assertEquals("a=1;b=2", headers.getValue("Set-Cookie"));
        assertEquals(Collections.singletonList("a=1"), fields.get("Set-Cookie"));
    }
}
