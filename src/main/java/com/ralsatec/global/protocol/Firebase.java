package com.ralsatec.global.protocol;

import java.util.Map;

/**
 * Contract between the SDK and the optional Firebase module
 * (com.ralsatec.global.firebase.FirebaseUtil), which FirebaseBridge reaches by reflection.
 */
public interface Firebase {

    /**
     * The module's messaging state.
     */
    interface Holder {
        /**
         * Set this before refreshToken so the onToken answer has a receiver.
         */
        void setListener(Listener listener);

        String getToken();

        /**
         * Asks for a new token; the answer arrives through Listener.onToken.
         */
        boolean refreshToken();
    }

    interface Listener {
        /**
         * dbg is untyped. Its contents depend on the module.
         */
        void onMessageReceived(String from, Map<String, String> data, Object dbg);

        /**
         * An empty token means the registration failed, for the given reason.
         */
        void onToken(String token, String reason);
    }
}
