/*
 * onShowFileChooser keeps the page's callback and launches the system picker; onActivityResult
 * later answers that callback once and clears it. The one shared instance holds at most one
 * pending callback. Each picker result must come back through onActivityResult with
 * FILE_CHOOSER_REQUEST_CODE before the page's next request can be answered normally.
 */
package com.brareto.core.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;

/**
 * Chrome client of the user-center pages. A page's file input opens a picker started through the
 * page's WebView, so the result comes back to that view's onActivityResult, which hands it here.
 */
public class UserCenterChromeClient extends WebChromeClient {

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x7c10;

    private static UserCenterChromeClient sInstance;

    private Context mContext;
    /**
     * Set only between a launched picker and its result; each callback is answered exactly once
     * and then cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    private UserCenterChromeClient() {
    }

    /**
     * One client for all user-center pages; the context is the latest caller's.
     */
    public static UserCenterChromeClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserCenterChromeClient();
        }
        sInstance.mContext = context;
        return sInstance;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        LogUtil.d("UserCenterChromeClient onShowFileChooser");
        // Only one picker at a time: a request still open is answered empty first.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            webView.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            LogUtil.w(e.toString());
            // Returning false tells WebView the chooser was not shown, so the callback is dropped
            // here and not answered.
            mFilePathCallback = null;
            UiUtil.showShortToast(mContext, "没有可选择文件的应用");
            return false;
        }
        return true;
    }

    /**
     * Answers the open file request with the picked file, or with null when nothing was picked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        // Stays null on cancel, on a failed result or for an Intent without a data URI, and the
        // page receives that as no file. Example: RESULT_OK with a data string gives a one-element
        // array holding that parsed URI.
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getDataString() != null) {
            result = new Uri[]{Uri.parse(data.getDataString())};
        }
        LogUtil.d("UserCenterChromeClient file chooser result = " + data);
        mFilePathCallback.onReceiveValue(result);
        mFilePathCallback = null;
    }
}
