package com.brareto.user_center.api;

import android.content.Intent;

/**
 * Manages the callbacks for an application.
 */
public interface CallbackManager {
    /**
     * Handles the result of some UserCenter operation.
     * @param requestCode The request code.
     * @param resultCode The result code.
     * @param data The result data.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Factory for CallbackManager instances.
     */
    class Factory {
        /**
         * Creates a new CallbackManager instance.
         *
         * @return The CallbackManager.
         */
        public static CallbackManager create() {
            // Always returns CallbackManagerImpl. UserCenter.registerLogoutCallback throws
            // UserCenterException for any other implementation, so the two must stay matched.
            return new CallbackManagerImpl();
        }
    }
}
