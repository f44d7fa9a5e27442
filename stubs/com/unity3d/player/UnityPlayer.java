// Stand-in for the Unity Android player (unity-classes.jar, not available here): messages to the
// game's scripts are only logged.
package com.unity3d.player;

public class UnityPlayer {

    /**
     * Unity's version calls the named method on the named GameObject; this one only prints, which
     * SdkTestSupport.output() captures.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
