package com.brareto.core.interfaces;

import android.support.annotation.NonNull;

/**
 * PermissionUtils.requestPermissions keeps only one static instance of this callback at a time.
 */
public interface OnPermissionCallback {

    /**
     * 权限请求回调,当点击允许或是拒绝都会调用回调接口
     * @param requestCode
     *  当前请求码
     *
     * @param permissions
     *  当前请求的一些权限
     *
     * @param grantResults
     *  当前请求权限所返回的结果
     */

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                      @NonNull int[] grantResults);
}
