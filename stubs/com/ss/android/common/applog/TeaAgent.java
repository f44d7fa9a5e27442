// Stand-in for the analytics SDK's agent (com.ss.android AppLog, not available here): it only logs
// what it is given.
package com.ss.android.common.applog;

import android.app.Activity;

public class TeaAgent {

    public static void init(Object config) {
        System.out.println("TeaAgent init " + config);
    }

    public static void onPause(Activity activity) {
        System.out.println("TeaAgent onPause " + activity);
    }

    public static void onResume(Activity activity) {
        System.out.println("TeaAgent onResume " + activity);
    }
}
