// Stand-in for the LINE SDK 5 (com.linecorp.linesdk.api.LineApiClient): only the type is used.
package com.linecorp.linesdk.api;

public interface LineApiClient {
}
