/*
 * Groups shared constants: broadcast action strings built per app package, so two apps carrying
 * this code use different actions, and static once-per-run flags for screen statistics events.
 */
package com.brareto.core.common.constants;

import android.content.Context;

public class UnionCode {

    /**
     * Broadcast actions, one per app package.
     */
    public static class IntentParam {

        /**
         * Opens the user center at the tab in the "target_tab" extra.
         */
        public static String getUserCenterTarget(Context context) {
            // The package name is appended with no separator, e.g. package a.b gives
            // "com.dalan.userCenter.targeta.b".
            return "com.dalan.userCenter.target" + context.getPackageName();
        }

        /**
         * Carries a new "tab_list" to the open user center; UserCenterDialog registers this same
         * action.
         */
        public static String getUserCenterUpdate(Context context) {
            return "com.dalan.userCenter.update" + context.getPackageName();
        }
    }

    /**
     * Whether a screen's once-per-run statistics event has been sent.
     */
    public static class VariableCode {
        /**
         * Plain static fields: they start false in each new process, and nothing here resets or
         * synchronizes them.
         */
        public static boolean sIsFirstOpenLogin;
        public static boolean sIsFirstSecondOpenLogin;
        public static boolean sIsFirstOpenSmsLogin;
        public static boolean sIsFirstSecondOpenSmsLogin;
        public static boolean sIsFirstOpenAccountRegister;
        public static boolean sIsFirstSecondOpenAccountRegister;
        public static boolean sIsFirstOpenSmsRegister;
        public static boolean sIsFirstSecondOpenSmsRegister;
    }
}
