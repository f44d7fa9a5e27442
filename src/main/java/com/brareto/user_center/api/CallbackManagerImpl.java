/*
 * registerCallback fills a map that onActivityResult reads, so the host must pass its own activity
 * results in for callbacks to fire. RequestCodeOffset turns each named entry into a code derived
 * from one shared base.
 */
package com.brareto.user_center.api;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an activity result to the callback registered for its request code. Results on other
 * request codes are ignored.
 */
public class CallbackManagerImpl implements CallbackManager {

    /**
     * One callback per code: registering the same code again replaces the earlier callback.
     */
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        // Results for codes with no registered callback are dropped here.
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Request codes of the user center, each an offset from one base so they stay apart from the
     * game's own codes.
     */
    public enum RequestCodeOffset {
        Logout(0);

        private static final int REQUEST_CODE_BASE = 0x7c00;

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            // Logout has offset 0, so its request code is the base itself; an entry with offset 1
            // would get the base plus 1.
            return REQUEST_CODE_BASE + offset;
        }
    }
}
