/*
 * Forwards user-center events to UserCenterCallbackInner without a compile-time reference to it.
 * Each static method loads that class by name, finds the static method with the same name and
 * parameter types, and invokes it with a null receiver. Any failure, whether the class or method
 * is absent or the target throws (which arrives wrapped in InvocationTargetException), is caught
 * and only printed, so callers never receive an exception.
 */
package com.brareto.user_center;

import android.content.Context;

import java.lang.reflect.Method;

public class UserCenterCallback {
    public static void logout(Context context, String message) {
        try {
            Class<?> innerClass;
            // Loading by fully qualified name means a renamed or moved target class only shows up
            // as a printed ClassNotFoundException.
            innerClass = Class.forName("com.brareto.user_center.UserCenterCallbackInner");
            Method method = innerClass.getMethod("logout", Context.class, String.class);
            // The receiver is null because every target method is static.
            method.invoke(null, context, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void backToLogin(Context context, String message) {
        try {
            Class<?> innerClass;
            innerClass = Class.forName("com.brareto.user_center.UserCenterCallbackInner");
            Method method = innerClass.getMethod("backToLogin", Context.class, String.class);
            method.invoke(null, context, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * int.class has to match the target's primitive int parameter exactly; Integer.class would not
     * find it.
     */
    public static void resetLoop(int duration) {
        try {
            Class<?> innerClass;
            innerClass = Class.forName("com.brareto.user_center.UserCenterCallbackInner");
            Method method = innerClass.getMethod("resetLoop", int.class);
            method.invoke(null, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void jumpToBrowser(Context context, String url) {
        try {
            Class<?> innerClass;
            innerClass = Class.forName("com.brareto.user_center.UserCenterCallbackInner");
            Method method = innerClass.getMethod("jumpToBrowser", Context.class, String.class);
            method.invoke(null, context, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void invokeRealName(Context context) {
        try {
            Class<?> innerClass;
            innerClass = Class.forName("com.brareto.user_center.UserCenterCallbackInner");
            Method method = innerClass.getMethod("invokeRealName", Context.class);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void realNameCallback(Context context, int result) {
        try {
            Class<?> innerClass;
            innerClass = Class.forName("com.brareto.user_center.UserCenterCallbackInner");
            Method method = innerClass.getMethod("realNameCallback", Context.class, int.class);
            method.invoke(null, context, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the target's string, or null when lookup or invocation fails.
     */
    public static String getAddicaionInfo(){
        try {
            Class<?> innerClass;
            innerClass = Class.forName("com.brareto.user_center.UserCenterCallbackInner");
            Method method = innerClass.getMethod("getAddicaionInfo");
            // The result is cast to String, so a non-string return would throw ClassCastException,
            // which the catch below also swallows.
            return (String)method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
