/*
 * Wraps runtime-permission checks and requests. requestPermissions stores the permissions and
 * callback in public static fields, then asks the system only when checkPermissions finds one not
 * granted. The system delivers the grant results to the activity's onRequestPermissionsResult,
 * where checkPermissionResult can test them. The two rationale helpers cover permissions the user
 * has refused.
 */
package com.brareto.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.brareto.core.action.UiAction;
import com.brareto.core.interfaces.OnPermissionCallback;

public class PermissionUtils {

    public static final int PERMISSION_REQUEST_CODE = 262626;

    public static String[] mPermissions;
    public static OnPermissionCallback mPermissionCallback;

    public static void requestPermissions(Activity activity, @NonNull String[] permissions, @NonNull OnPermissionCallback callback) {
        // An empty array returns before the static fields change, so the previous request's
        // permissions and callback stay stored.
        if (permissions.length < 1) {
            return;
        }
        mPermissions = permissions;
        mPermissionCallback = callback;
        // When every permission is already granted, no request is made and the stored callback is
        // not invoked here.
        if (!checkPermissions(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
            LogUtil.e("权限无权限");
        }
    }

    /**
     * 检查权限
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        boolean result = true;
        // Below API 23 permissions are granted at install, so the result stays true. An empty
        // array also returns true, and the loop never stops early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                int check = PermissionChecker.checkSelfPermission(context, permissions[i]);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 检查权限是否授权
     */
    public static boolean checkPermissionResult(int[] grantResults) {
        // Only PERMISSION_DENIED fails the check; an empty array counts as granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示未授权对话框
     */
    public static void showPermissionRationale(Context context, @Nullable String title, @NonNull String content) {
        new UiAction().invokePermissionDialog(context, "如果没有您的授权，游戏将无法正常运行。我们将引导您到设置界面修改应用权限1");
    }

    /**
     * Gets whether you should show UI with rationale for requesting a permission.
     *
     * @param permissions The permissions you need.
     * @return Whether you should show permission rationale UI.
     */
    @SuppressLint("NewApi")
    public static boolean shouldShowRequestPermissionsRationale(Activity activity, String[] permissions) {
        // Activity.shouldShowRequestPermissionRationale exists only from API 23, so this must be
        // called on API 23 or later. It returns true as soon as any one permission needs a
        // rationale.
        for (int i = 0; i < permissions.length; i++) {
            if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                return true;
            }
        }
        return false;
    }

}
