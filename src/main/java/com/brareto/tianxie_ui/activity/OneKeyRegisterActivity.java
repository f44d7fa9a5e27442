/*
 * Shows an account-and-password registration screen assembled from three helper views (account
 * input, password input and the enter-game area) and serves as the view side of RegisterPresent,
 * which reads and writes the inputs through the IRegisterView methods. On creation it restores
 * input text and checkbox states from the shared VariableStatusCache singleton and reports
 * first-visit or later-visit events to ObserverManager. The change-login action and the switch to
 * the SMS register page write the current inputs back to that cache and turn off the reset flag.
 * As a result, onDestroy clears the cache only when the screen closes without such a hand-off.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.brareto.core.common.constants.UnionCode;
import com.brareto.core.server.account.VariableStatusCache;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.present.IRegisterView;
import com.brareto.tianxie_ui.present.RegisterPresent;
import com.brareto.tianxie_ui.view.AccountEditText;
import com.brareto.tianxie_ui.view.EnterGameByRegisterView;
import com.brareto.tianxie_ui.view.IComponentEditText;
import com.brareto.tianxie_ui.view.PasswordEditText;

/**
 * 直接注册Activity
 */

@Deprecated
public class OneKeyRegisterActivity extends BaseEditTextActivity implements View.OnClickListener, IRegisterView {

    private EnterGameByRegisterView mRegisterView;
    private IComponentEditText mAccountView;
    private PasswordEditText mPasswordView;

    /**
     * Holds this activity for startActivity; it is assigned just before the presenter is built, so
     * presenter callbacks find it set.
     */
    private OneKeyRegisterActivity mContext;
    private RegisterPresent mRegisterPresent;
    private View mContent;
    private ImageView mIvCorner;

    /**
     * 默认在销毁时重置缓存数据，保存缓存之后不需要重置
     */
    private boolean mNeedResetCache = true;

    @Override
    protected void initVariable() {
        // Layouts and ids are looked up by name at runtime instead of through R, so these names
        // must exist as resources in the host package.
        setContentView(getResources().getIdentifier("brareto_activity_container", "layout", getPackageName()));
        inflaterLayout(getResources().getIdentifier("brareto_activity_one_key_register", "layout", getPackageName()));

        // Each helper view gets onCreate right after construction and before the cache values
        // below are written into its edit text or checkboxes.
        mAccountView = new AccountEditText(this);
        mAccountView.onCreate();

        mPasswordView = new PasswordEditText(this);
        mPasswordView.onCreate();

        mRegisterView = new EnterGameByRegisterView(this);
        mRegisterView.onCreate();
        // Changing login type only saves the inputs to the cache so a later screen can restore
        // them; nothing is started here.
        mRegisterView.setChangeLoginListener(() -> {
            saveCache();
        });
        // The save must come first: it clears mNeedResetCache, so the finish inside
        // toSmsRegisterActivity does not wipe the cache the SMS page may read.
        mRegisterView.setOnTvChangeTypeClickListener(v -> {
            saveCache();
            toSmsRegisterActivity();
        });
        mContent = findViewById(android.R.id.content);
        mIvCorner = (ImageView) findViewById(getResources().getIdentifier("brareto_iv_corner", "id", getPackageName()));

        // The "_all" event fires on every visit of its kind, while the "_single" event fires only
        // while the static flag in UnionCode.VariableCode is still false; the flag is set before
        // notifying, so later opens skip it.
        if (isFirstIn()) {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountregister_all", this));

            if (!UnionCode.VariableCode.sIsFirstOpenAccountRegister) {
                UnionCode.VariableCode.sIsFirstOpenAccountRegister = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountregister_single", this));
            }
        } else {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountregister_all", this));

            if (!UnionCode.VariableCode.sIsFirstSecondOpenAccountRegister) {
                UnionCode.VariableCode.sIsFirstSecondOpenAccountRegister = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountregister_single", this));
            }
        }
        mContext = this;
        mRegisterPresent = new RegisterPresent(this);

        // 缓存的数据
        setAccount(VariableStatusCache.getInstance().getRegisterAccount());
        setPassword(VariableStatusCache.getInstance().getRegisterPsd());
        mPasswordView.getChkShowPsd().setChecked(VariableStatusCache.getInstance().isRegisterPsdShowed());
        mRegisterView.getChkAgreement().setChecked(VariableStatusCache.getInstance().isPortrolCheck());
    }

    @Override
    protected void initView() {
        setConner(BaseActivity.Conner.CONNER_PHONE);

        // Registration details are fetched from the presenter only on a first visit and only when
        // the cache's auto-account flag is set.
        if (isFirstIn()) {
            if (VariableStatusCache.getInstance().getAutoAccount()) {//登录自动注册
                mRegisterPresent.getRegisterInfo();
            }
        }
    }

    @Override
    protected void initListener() {

        mIvCorner.setOnClickListener(this);
    }


    @Override
    public void setAccount(String account) {
        mAccountView.getEditText().setText(account);
    }

    @Override
    public void setPassword(String password) {
        mPasswordView.getEditText().setText(password);
    }


    /**
     * Both getters read the live text, so the presenter and saveCache always see what is currently
     * typed.
     */
    @Override
    public String getAccount() {
        return mAccountView.getEditText().getText().toString();
    }

    @Override
    public String getPassword() {
        return mPasswordView.getEditText().getText().toString();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * This IRegisterView overload takes a class and goes through UiUtil; it does not replace
     * Activity.startActivity(Intent).
     */
    @Override
    public void startActivity(Class<?> cls) {
        UiUtil.startActivity(mContext, cls);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoginSuccessView(String content) {
        showLoginSucView(content);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the content while another screen covers this one but leaves it visible while
        // finishing; onResume shows it again.
        if (!isFinishing()) {
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    private void toSmsRegisterActivity() {
        UiUtil.startActivity(this, SmsRegisterActivity.class);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Copies both inputs and both checkbox states into the cache, the reverse of the restore at
     * the end of initVariable.
     */
    private void saveCache() {
        VariableStatusCache.getInstance().setRegisterAccount(getAccount());
        VariableStatusCache.getInstance().setRegisterPsd(getPassword());
        VariableStatusCache.getInstance().setPortrolCheck(mRegisterView.getChkAgreement().isChecked());
        VariableStatusCache.getInstance().setRegisterPsdShowed(mPasswordView.getChkShowPsd().isChecked());


        // 此处操作表示需要保留缓存，切换页面时需要保留输入框的值
        mNeedResetCache = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // True unless saveCache ran, so a plain close or back press empties the registration
        // cache.
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }

    @Override
    public void hideIvClear() {
        // Hides the clear icons inside both helper views, found by resource name.
        mAccountView.setViewVisibility(getResources().getIdentifier("brareto_iv_clear_account", "id", getPackageName()), View.GONE);
        mPasswordView.setViewVisibility(getResources().getIdentifier("brareto_iv_clear_password", "id", getPackageName()), View.GONE);
    }
}
