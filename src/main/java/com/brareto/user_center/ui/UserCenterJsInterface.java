/*
 * Exposes native calls to the JavaScript of the user-center pages under the name UnionSDK.
 * BaseWebView creates it, calls setWebView and then registers it, so mWebView is set before any
 * page script can call in. The getters return Gson-built JSON of device, role and user data. The
 * other methods record analytics events, update the open dialog, copy text, open the browser, log
 * out, or start a payment through a PayManager found by reflection. Methods marked
 * @JavascriptInterface run on the WebView's JavaScript thread rather than the main thread, so
 * logout posts its callback with runOnUiThread.
 */
package com.brareto.user_center.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.brareto.core.common.bean.DeviceInfo;
import com.brareto.core.common.bean.SdkInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.db.AnalysisEventDao;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.VariableStatusCache;
import com.brareto.core.utils.GsonCreator;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;
import com.brareto.user_center.UserCenterCallback;
import com.brareto.user_center.UserCenterDialog;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class UserCenterJsInterface {
    /**
     * BaseWebView registers the bridge under this name, so page scripts call methods as
     * UnionSDK.method(...).
     */
    public static final String INTERFACE_NAME = "UnionSDK";
    private BaseWebView mWebView;

    void setWebView(BaseWebView webView) {
        mWebView = webView;
    }

    @android.webkit.JavascriptInterface
    public String getDeviceInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getDeviceInfo");

        String result = GsonCreator.create().toJson(DeviceInfo.getInstance().getExtraData());
        LogUtil.i("getDeviceInfo =  " + result);
        return result;
    }

    @android.webkit.JavascriptInterface
    public String getGameInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 jhGameInfo");

        String result = GsonCreator.create().toJson(SdkInfo.getInstance().getRoleInfo());
        LogUtil.i("UserCenterJsInterface:" + result);
        return result;
    }


    /**
     * 获取用户信息
     */
    @android.webkit.JavascriptInterface
    public String getUserInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getUserInfo");

        // The object held by the view is changed in place: the app id and channel from SdkInfo are
        // written onto it on every call, so later readers of the view's user info also see them.
        UnionUserInfo result = mWebView.getUserInfo();
        result.setUnion_app_id(SdkInfo.getInstance().getAppId());
        result.setUnion_channel(SdkInfo.getInstance().getUnionChannel());

        String json = GsonCreator.create().toJson(result);
        LogUtil.i("getUserInfo =  " + json);
        return json;
    }

    /**
     * 上传事件数据
     * @param event 数据类型
     */
    @android.webkit.JavascriptInterface
    public void uploadData(String event) {
        try {
            // Worked case: with needUploadPayInit true, the first sdk_recharge_init is dropped and
            // the flag is cleared, so a second sdk_recharge_init is stored; any other event is
            // always stored. Any exception, including one from the DAO, is only printed.
            if ("sdk_recharge_init".equals(event) && VariableStatusCache.needUploadPayInit) {
                VariableStatusCache.needUploadPayInit = false;
                LogUtil.d("sdk_recharge_init 预加载不上报");
            } else {
                LogUtil.i("UserCenterJsInterface JS 调起 uploadData event = " + event);
                AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(mWebView.getContext());
                analysisEventDao.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @android.webkit.JavascriptInterface
    public void hideTabPoint(String tabId) {
        LogUtil.i("UserCenterJsInterface JS 调起 hideTabPoint event = " + tabId);
        // When no dialog exists, the call does nothing.
        if (UserCenterDialog.getInstance() != null) {
            UserCenterDialog.getInstance().hideTabPoint(tabId);
        }
    }



    @android.webkit.JavascriptInterface
    public void logout(final String loginUrl) {
        LogUtil.i("UserCenterJsInterface JS 调起  logout");
        // A showing dialog is dismissed first, then UserCenterCallback.logout runs on the
        // activity's UI thread with the login URL the page supplied.
        final UserCenterDialog userCenterDialog = UserCenterDialog.getInstance();
        if (userCenterDialog != null && userCenterDialog.isShowing()) {
            userCenterDialog.dismiss();
        }
        userCenterDialog.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserCenterCallback.logout(userCenterDialog.getActivity(),loginUrl);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void backToLogin(final String loginUrl) {
        // Does the same as logout, including the call to UserCenterCallback.logout, only without
        // the log line.
        final UserCenterDialog userCenterDialog = UserCenterDialog.getInstance();
        if (userCenterDialog != null && userCenterDialog.isShowing()) {
            userCenterDialog.dismiss();
        }
        userCenterDialog.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserCenterCallback.logout(userCenterDialog.getActivity(),loginUrl);
            }
        });
    }


    /**
     * 复制文案到剪切板
     */
    @android.webkit.JavascriptInterface
    public void copyText(String content) {
        LogUtil.i("UserCenterJsInterface JS 调起 copyText");
        ClipboardManager cm = (ClipboardManager) mWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with a plain-text clip labelled "Label".
        ClipData clipData = ClipData.newPlainText("Label", content);
        cm.setPrimaryClip(clipData);
    }

    @android.webkit.JavascriptInterface
    public void jumpToBrowser(String url) {
        LogUtil.i("UserCenterJsInterface JS 调起 jumpToBrowser");

        // No host check is made here: any URL the page passes goes to UiUtil.jumpToBrowser.
        UiUtil.jumpToBrowser(mWebView.getContext(), url);
    }


    /**
     * 充值接口
     * @param payType 支付类型
     * @param extra 参数json字符串
     */
    @android.webkit.JavascriptInterface
    public void invokePayTypeByUc(int payType, String extra) {
        LogUtil.i("PayJsInterface JS 调起  invokePayType  type: " + payType + ", extra: " + extra);
        try {
            // PayManager is looked up by name at runtime. A missing class or method, an extra that
            // JSONObject rejects, or an exception inside payPlatform all end in the catch and are
            // only printed.
            Class<?> clazz = Class.forName("com.brareto.core.server.pay.PayManager");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            Object payManager = getInstanceMethod.invoke(clazz);

            Method payPlatformMethod = clazz.getDeclaredMethod("payPlatform", Context.class, int.class, JSONObject.class, UnionCallBack.class);
            // The callback only logs success or failure; nothing is reported back to the page.
            payPlatformMethod.invoke(payManager, mWebView.getContext(), payType, new JSONObject(extra), new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    LogUtil.d("pay onSuccess");
                }

                @Override
                public void onFailure(String msg) {
                    LogUtil.d("pay onFailure");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
