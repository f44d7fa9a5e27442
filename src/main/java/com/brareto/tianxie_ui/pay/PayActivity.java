/*
 * Hosts a web-based payment page and bridges it to the native payment flow. initVariable takes the
 * pay callback from UnionSDK and the order and user from the launching Intent, then initView loads
 * the page into a BaseWebView and exposes a PayJsInterface to its script. pay(type, params) writes
 * the chosen type and extra parameters into the stored PayInfo and hands it to PayManager. Back
 * presses walk the page history first and then ask before quitting, and activity results are
 * forwarded to PayManager.
 */
package com.brareto.tianxie_ui.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.pay.PayManager;
import com.brareto.core.utils.LogUtil;
import com.brareto.tianxie_ui.activity.BaseActivity;
import com.brareto.tianxie_ui.base.BaseWebView;
import com.brareto.tianxie_ui.js.PayJsInterface;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; the launching Intent must put a Serializable PayInfo under PAY_INFO and a
     * UnionUserInfo under PAY_USER_INFO.
     */
    public final static String PAY_INFO = "pay_info";
    public final static String PAY_USER_INFO = "pay_user_info";

    private PayInfo mPayInfo;
    private UnionUserInfo mUnionUserInfo;
    /**
     * Read from the UnionSDK static field when the activity starts, so it is the callback set
     * there at launch time that every later pay() call reports to.
     */
    private UnionCallBack mUnionCallBack;
    private Dialog dialog = null;
    private Button payCancelBtn, payContinueBtn;
    private BaseWebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    @Override
    protected void initVariable() {
        mUnionCallBack = UnionSDK.sPayInnerCallback;

        getIntent().getExtras();
        // Both casts assume the extras hold these exact types; with no extra the field stays null.
        mPayInfo = (PayInfo) getIntent().getSerializableExtra(PAY_INFO);
        mUnionUserInfo = (UnionUserInfo) getIntent().getSerializableExtra(PAY_USER_INFO);
    }

    @Override
    protected void initView() {
        // The web view is built in code and becomes the whole content view on the last line of
        // this method.
        webView = new BaseWebView(this);
        String pay_ui_url = "https://pay.example/v1/android/paymentUI";
        LogUtil.d("pay_ui = " + pay_ui_url);
        // Loaded with a POST request carrying a null body.
        webView.postUrl(pay_ui_url, null);
        PayJsInterface jsInterface = new PayJsInterface();
        // Page script reaches the PayJsInterface object under the global name UnionSDK.
        webView.addJavascriptInterface(jsInterface, "UnionSDK");
        setContentView(webView);
    }



    @Override
    protected void initListener() {

    }

    /**
     * Requires a PayInfo extra at launch, because the type and params are written onto that stored
     * object before it is passed on.
     */
    public void pay(int type, String params) {
        LogUtil.i("PayActivitypay type: " + type + ", params: " + params);
        mPayInfo.setPay_type(type);
        mPayInfo.setUnion_extend(params);
        // The same PayInfo carries the type too, and the activity itself is passed so PayManager
        // can start other screens whose results return through onActivityResult.
        PayManager.getInstance().pay(this, mPayInfo, type, mUnionCallBack);
    }

    @Override
    public void onBackPressed() {
        // Back first pops web history; only on the first page does the quit dialog appear.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showDialog();
        }
    }

    /**
     * Each call builds a new dialog and rebinds both buttons, so onClick always compares against
     * the latest dialog's buttons.
     */
    public void showDialog() {

        LogUtil.d("payActivity showDialog");
        LayoutInflater inflater = LayoutInflater.from(this);
        // Layout and ids are looked up by name in the app package at runtime, so the resource
        // names must exist there.
        View view = inflater.inflate(getResources().getIdentifier("brareto_dialog_pay_quit", "layout", getPackageName()), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        dialog.show();
        // The custom layout is set on the window after show(), so it replaces the content
        // AlertDialog installs when shown.
        dialog.getWindow().setContentView(view);

        payCancelBtn = (Button) view.findViewById(getResources().getIdentifier("dalan_btn_pay_cancel", "id", getPackageName()));
        payContinueBtn = (Button) view.findViewById(getResources().getIdentifier("dalan_btn_pay_continue", "id", getPackageName()));
        payCancelBtn.setOnClickListener(this);
        payContinueBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel closes the dialog and the activity; continue only closes the dialog and leaves
        // the payment page open.
        if (id == payCancelBtn.getId()) {
            dialog.dismiss();
            finish();
        } else if (id == payContinueBtn.getId()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so PayManager receives results from screens it started with this activity.
        PayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

}
