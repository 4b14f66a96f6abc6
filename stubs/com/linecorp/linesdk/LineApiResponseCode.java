// Stand-in for the LINE SDK 5 (com.linecorp.linesdk.LineApiResponseCode): how a login ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    /**
     * The LINE SDK also has NETWORK_ERROR, SERVER_ERROR and INTERNAL_ERROR, which this stub lacks.
     */
    AUTHENTICATION_AGENT_ERROR
}
