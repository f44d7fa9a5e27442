/*
 * Subclasses must implement onSuccess and may override onFail to replace the default toast. The
 * activity given to the constructor is kept for that toast and is open to subclasses as mActivity.
 */
package com.brareto.core.server.account;

import android.app.Activity;

import com.brareto.core.httpServer.NewAccountHttpHelper;
import com.brareto.core.utils.UiUtil;

/**
 * Callback for requests whose answer the caller reads itself: onSuccess gets the raw response
 * body, onFail is called when the request did not get an answer and by default tells the user.
 */
public abstract class AccountCallback {

    protected Activity mActivity;

    public AccountCallback(Activity activity) {
        mActivity = activity;
    }

    public abstract void onSuccess(String result);

    public void onFail() {
        UiUtil.showShortToast(mActivity, NewAccountHttpHelper.ERROR_NET_EXCEPTION);
    }
}
