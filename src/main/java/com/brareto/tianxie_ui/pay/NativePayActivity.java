/*
 * Runs the native payment chooser. It reads a PayInfo and a UnionUserInfo from serializable intent
 * extras and shows the product name and price. Alipay, WeChat app and WeChat mini-program payments
 * each go through PayManager.pay with the external callback plus an OrderPayCallback. That
 * OrderPayCallback records the chosen type in mCurrentPayType only when the order step succeeds.
 * When the user comes back, onResume uses that type: for WeChat it queries the order status, and
 * for Alipay it simply finishes. paySuccess shows a toast, reports the event, logs analytics and
 * closes the screen.
 */
package com.brareto.tianxie_ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.analysis.AnalysisManager;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.httpServer.PayHttpHelper;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.server.pay.PayManager;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生支付界面
 */
public class NativePayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys for the PayInfo and the UnionUserInfo read in initView.
     */
    public static final String PAY_INFO = "pay_info";
    public static final String PAY_USER_INFO = "pay_user_info";

    private TextView mTvPrice;
    private TextView mTvProductName;

    private UnionUserInfo mUnionUserInfo;

    /**
     * 外部传入的支付信息
     */
    private PayInfo mPayInfo;

    /**
     * 关闭按钮
     */
    private ImageView mPayClose;
    /**
     * 支付宝按钮
     */
    private RelativeLayout mRlAlipay;

    /**
     * 微信按钮
     */
    private RelativeLayout mRlWechatPay;

    /**
     * 界面根布局
     */
    private RelativeLayout mRlNativeRoot;

    /**
     * 外部回调
     */
    private UnionCallBack mUnionCallBack;

    /**
     * NONE means no order has succeeded yet.
     */
    private enum NativePayType {
        NONE, Wechat, Alipay, MiniProgram
    }

    /**
     * Written only by OrderPayCallback.onSuccess and read in onResume.
     */
    private NativePayType mCurrentPayType = NativePayType.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_open", this));
    }

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_native_pay", "layout", getPackageName()));
    }

    @Override
    protected void initView() {
        // Both extras are cast from Serializable; the labels are filled only when PayInfo is
        // present.
        mPayInfo = (PayInfo) getIntent().getSerializableExtra(PAY_INFO);
        mUnionUserInfo = (UnionUserInfo) getIntent().getSerializableExtra(PAY_USER_INFO);
        mTvPrice = findViewById(getResources().getIdentifier("brareto_tv_pay_price", "id", getPackageName()));
        mTvProductName = findViewById(getResources().getIdentifier("brareto_native_product_pay", "id", getPackageName()));
        mRlAlipay = findViewById(getResources().getIdentifier("brareto_rl_alipay", "id", getPackageName()));
        mRlWechatPay = findViewById(getResources().getIdentifier("brareto_rl_wechat", "id", getPackageName()));
        mPayClose = findViewById(getResources().getIdentifier("brareto_img_native_close", "id", getPackageName()));
        mRlNativeRoot = findViewById(getResources().getIdentifier("rl_native_pay_root", "id", getPackageName()));
        mUnionCallBack = UnionSDK.sPayInnerCallback;
        if (mPayInfo != null) {
            mTvProductName.setText(mPayInfo.getProduct_name());
            // A charge of 1999 divides by 100.0f to 19.99f, shown as "￥19.99"; a charge of 600 is
            // shown as "￥6.0".
            mTvPrice.setText("￥" + mPayInfo.getTotal_charge() / 100.0f);
        }
    }

    @Override
    protected void initListener() {
        mRlWechatPay.setOnClickListener(this);
        mRlAlipay.setOnClickListener(this);
        mPayClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Buttons are matched by reference, not by id.
        if (mRlAlipay == v) {
            alipay();
        } else if (mRlWechatPay == v) {
            LogUtil.d("UnionSDK.getInstance().mAppletPay = " + UnionSDK.getInstance().mAppletPay);
            Map<String, Object> params = new HashMap<>();
            params.put("os_type", "android");
            // The response object is ignored. When mAppletPay is 0 the app payment is used,
            // otherwise the mini program. A failed request falls back to app payment.
            PayHttpHelper.getInstance().requestWechatOrMini(params, new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    if (UnionSDK.getInstance().mAppletPay == 0) {
                        wechatPay();
                    } else {
                        wechatPayMini();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    wechatPay();
                }
            });
        } else if (mPayClose == v) {
            // Close reports the event and finishes without calling the external callback.
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_close", this));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super handles Back first, and the close event is reported afterwards.
        super.onBackPressed();
        LogUtil.d("onBackPressed");
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_close", this));
    }

    /**
     * 支付宝支付
     */
    private void alipay() {
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_alipay", this));
        mPayInfo.setPay_type(PayManager.PAY_TYPE_ALIPAY);
        // The external callback is wrapped so that a success also runs paySuccess; a failure is
        // only forwarded.
        PayManager.getInstance().pay(this, mPayInfo, PayManager.PAY_TYPE_ALIPAY, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                mUnionCallBack.onSuccess(o);
                paySuccess();
            }

            @Override
            public void onFailure(String msg) {
                mUnionCallBack.onFailure(msg);
            }
        }, new OrderPayCallback(NativePayType.Alipay));
    }

    /**
     * 微信支付
     */
    private void wechatPay() {
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_weixin", this));
        mPayInfo.setPay_type(PayManager.PAY_TYPE_WECHAT);
        // The external callback is passed straight through; success is confirmed by the order
        // query in onResume.
        PayManager.getInstance().pay(this, mPayInfo, PayManager.PAY_TYPE_WECHAT, mUnionCallBack, new OrderPayCallback(NativePayType.Wechat));
    }

    /**
     * 微信小程序支付
     */
    private void wechatPayMini() {
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_weixin", this));
        mPayInfo.setPay_type(PayManager.PAY_TYPE_MINI_PROGRAM);
        // Same flow as wechatPay, but with the mini-program pay type.
        PayManager.getInstance().pay(this, mPayInfo, PayManager.PAY_TYPE_MINI_PROGRAM, mUnionCallBack, new OrderPayCallback(NativePayType.MiniProgram));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first show, when the type is still NONE, so nothing happens then.
        // For WeChat types the root is hidden while the query runs. A true result leads to
        // paySuccess; false or a query failure just finishes.
        if (mCurrentPayType == NativePayType.Wechat || mCurrentPayType == NativePayType.MiniProgram) {
            //微信支付,查询订单支付结果
            mRlNativeRoot.setVisibility(View.INVISIBLE);
            PayManager.getInstance().queryOrderPayStatus(this, new UnionCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean isSuc) {
                    if (isSuc) {
                        paySuccess();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    finish();
                }
            });
        } else if (mCurrentPayType == NativePayType.Alipay) {
            // Alipay reports its result through the wrapped callback, so returning here only
            // closes the screen.
            finish();
        }
    }

    private void paySuccess() {
        UiUtil.showShortToast(NativePayActivity.this, "支付成功");
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_success", this));
        //支付成功埋点
        // 支付完成 完成订单
        AnalysisManager.newInstance().payComplete(mPayInfo);
        finish();
    }

    /**
     * Binds a pay type to the order result. A failed order leaves mCurrentPayType unchanged, so
     * onResume does not query or finish for it.
     */
    class OrderPayCallback implements UnionCallBack {
        private NativePayType nativePayType;

        public OrderPayCallback(NativePayType nativePayType) {
            this.nativePayType = nativePayType;
        }

        @Override
        public void onSuccess(Object o) {
            LogUtil.d("OrderPayCallback:onSuccess");
            mCurrentPayType = nativePayType;
            orderFinish();
        }

        @Override
        public void onFailure(String msg) {
            LogUtil.d("OrderPayCallback:onFailure " + msg);
            orderFinish();
        }

        private void orderFinish() {
        }
    }
}
