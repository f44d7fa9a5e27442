/*
 * Account-and-password login screen that a presenter drives through IRegisterView's getters,
 * setters and navigation calls. initVariable builds the account field, password field and
 * enter-game helper views and sends observer events. initView then fills the form from several
 * sources in turn: state cached in VariableStatusCache, else the first saved user, then intent
 * extras, and last the psdClear flag. Each later source overwrites the earlier ones. Switching to
 * SMS login saves the form into VariableStatusCache and marks the cache as kept. Any other
 * destruction clears that cache, so restored values only survive a direct switch between the two
 * login screens.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.common.constants.UnionCode;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.account.VariableStatusCache;
import com.brareto.core.server.login.LoginManager;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.present.IRegisterView;
import com.brareto.tianxie_ui.view.AccountEditText;
import com.brareto.tianxie_ui.view.EnterGameByLoginView;
import com.brareto.tianxie_ui.view.PasswordEditText;

import java.util.List;

public class LoginActivity extends BaseEditTextActivity implements IRegisterView {

    /**
     * Intent extra keys written by enter() and read back in initVariable.
     */
    public static final String ACCOUNT_FLAG = "account_flag";
    public static final String PASSWORD_FLAG = "password_flag";

    private View mContent;
    private ImageView mIvCorner;
    private TextView mTvForgetPwd;

    private AccountManager mAccountManager;
    private PasswordEditText mPasswordView;
    private AccountEditText mAccountView;
    private EnterGameByLoginView mEnterView;
    private LoginManager.LoginInnerCallback mUnionCallBack;

    private String mAccount;
    private String mPassword;
    /**
     * Stays true unless saveCache ran, and decides whether onDestroy wipes VariableStatusCache.
     */
    private boolean mNeedResetCache = true;
    /**
     * Copied into the cache by saveCache as the register-enter visibility.
     */
    private boolean mIsEnterViewVisible = false;
    /**
     * From the "psdClear" extra. When true, initView blanks the password as its very last step,
     * overriding every other source.
     */
    private boolean psdClear;

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_container", "layout", getPackageName()));
        // The login layout is inflated into the container layout set just above, so setContentView
        // must come first.
        inflaterLayout(getResources().getIdentifier("brareto_activity_login", "layout", getPackageName()));
        mAccount = getIntent().getStringExtra(ACCOUNT_FLAG);
        psdClear = getIntent().getBooleanExtra("psdClear", false);
        mPassword = getIntent().getStringExtra(PASSWORD_FLAG);

        mAccountView = new AccountEditText(this);
        mAccountView.onCreate();
        // Selecting a saved account fills the form through resetViewValue. The clear listener
        // below goes to clearViewValue when a saved account is removed.
        mAccountView.setOnResetAccountInfoListener(this::resetViewValue);
        mAccountView.setOnClearAccountInfoListener(new AccountEditText.OnResetAccountInfoListener() {
            @Override
            public void onResetAccountInfo(UserInfo info) {
                clearViewValue(info);
            }
        });
        mAccountView.setOnAccountChange(new AccountEditText.OnAccountChangeListener() {
            @Override
            public void onAccountChange(String account) {

            }
        });
        mPasswordView = new PasswordEditText(this);
        mPasswordView.onCreate();

        mEnterView = new EnterGameByLoginView(this);
        mEnterView.onCreate();
        mEnterView.setChangeRegisterListener(new EnterGameByLoginView.OnChangeRegisterListener() {
            @Override
            public void onChangeRegister() {
            }
        });
        mEnterView.setOnChangeTypeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache must be saved before toSmsLoginActivity, because that call finishes
                // this activity and onDestroy would otherwise clear the cache.
                saveCache();
                toSmsLoginActivity();
            }
        });

        mContent = findViewById(android.R.id.content);
        mIvCorner = (ImageView) findViewById(getResources().getIdentifier("brareto_iv_corner", "id", getPackageName()));
        mTvForgetPwd = (TextView) findViewById(getResources().getIdentifier("brareto_tv_forget_pwd", "id", getPackageName()));
        mTvForgetPwd.setVisibility(View.VISIBLE);
        // The forget-password view's tag and the event names differ between the first-in and later
        // variants, so observers can tell the two apart.
        if (isFirstIn()) {
            mTvForgetPwd.setTag("sdk_first_accountlogin_forget");
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountlogin_all", LoginActivity.this));
            // The single event fires only while the static flag is false. The flag is then set, so
            // later openings in the same process send only the "_all" event.
            if (!UnionCode.VariableCode.sIsFirstOpenLogin) {
                UnionCode.VariableCode.sIsFirstOpenLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountlogin_single", LoginActivity.this));
            }
        } else {
            mTvForgetPwd.setTag("sdk_second_accountlogin_forget");
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_all", LoginActivity.this));
            if (!UnionCode.VariableCode.sIsFirstSecondOpenLogin) {
                UnionCode.VariableCode.sIsFirstSecondOpenLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_single", LoginActivity.this));
            }
        }
        mAccountManager = new AccountManager();
        mUnionCallBack = UnionSDK.sLoginInnerCallback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAccountView.onConfigurationChanged(newConfig);
    }


    @Override
    protected void initView() {
        setConner(Conner.CONNER_PHONE);
        mPasswordView.setViewVisibility(getResources().getIdentifier("brareto_iv_clear_password", "id", getPackageName()), View.GONE);//隐藏清除密码按钮
        mPasswordView.getEditText().setHint("请输入密码");
        mAccountView.getEditText().setHint("请输入帐号或手机号");

        // If there is no cached login, the first saved user fills the form, but only when not
        // first-in. If there is a cached login, account, password, show-password state and
        // checkbox visibility are restored instead.
        if (TextUtils.isEmpty(VariableStatusCache.getInstance().getLoginAccount())) {
            List<UserInfo> userInfos = mAccountView.getUserInfos();
            // A null or empty saved-user list leaves the fields untouched.
            if (userInfos != null && userInfos.size() > 0 && !isFirstIn()) {
                resetViewValue(userInfos.get(0));
            }
        } else {
            mAccountView.getEditText().setText(VariableStatusCache.getInstance().getLoginAccount());
            mPasswordView.getEditText().setText(VariableStatusCache.getInstance().getLoginPsd());
            mPasswordView.setChecked(VariableStatusCache.getInstance().isLoginPsdShowed());
            mPasswordView.getChkShowPsd().setVisibility(VariableStatusCache.getInstance().canShowPsd() ? View.VISIBLE : View.GONE);
        }

        // An account passed through the intent overrides whatever was filled above. Without a
        // password extra the password is set to "", so a password restored for another account is
        // not left next to this one.
        if (!TextUtils.isEmpty(mAccount)) {
            mAccountView.getEditText().setText(mAccount);
            if (TextUtils.isEmpty(mPassword)) {
                mPasswordView.getEditText().setText("");
            } else {
                mPasswordView.getEditText().setText(mPassword);
            }
        }
        if (psdClear) {
            mPasswordView.getEditText().setText("");
        }

    }


    @Override
    protected void initListener() {
        mTvForgetPwd.setOnClickListener(this);
        mIvCorner.setOnClickListener(LoginActivity.this);
    }

    private void resetViewValue(UserInfo userInfo) {
        // When the saved user has an auto token or a password, the field shows the placeholder
        // "······" rather than a real secret. With neither, the field is left empty.
        if (TextUtils.isEmpty(userInfo.getAutoToken()) && TextUtils.isEmpty(userInfo.getPassword())) {
            mPasswordView.getEditText().setText("");
        } else {
            mPasswordView.getEditText().setText("······");
        }
        mAccountView.getEditText().setText(userInfo.getUserAccount());
        // Reset to unchecked so the placeholder text is not revealed in plain text.
        mPasswordView.setChecked(false);
    }

    private void clearViewValue(UserInfo userInfo) {
        String account = mAccountView.getEditText().getText().toString();
        // Clears the form only when it currently shows the account being removed. For example,
        // removing "b" while "a" is shown leaves the form as it is. resetIsFirstIn runs in both
        // cases.
        if (!TextUtils.isEmpty(account) && account.equals(userInfo.getUserAccount())) {
            mPasswordView.getEditText().setText("");
            mAccountView.getEditText().setText("");
            mPasswordView.setChecked(true);
            mPasswordView.setViewVisibility(getResources().getIdentifier("brareto_chk_show_pwd", "id", getPackageName()), View.VISIBLE);//账密登录界面清除字符，显示明文按钮恢复正常显示
        }
        resetIsFirstIn();
    }

    @Override
    protected void resetIsFirstIn() {
        mIsFirstIn = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing() is false when another screen is being opened over this one. The content is
        // hidden then, and onResume shows it again.
        if (!isFinishing()) {//跳转到其他界面时隐藏底图
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setAccount(String account) {
        mAccountView.getEditText().setText(account);
    }

    @Override
    public void setPassword(String password) {
        mPasswordView.getEditText().setText(password);
    }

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

    @Override
    public void startActivity(Class<?> cls) {
        // Only OneKeyRegisterActivity gets the extra exit transition call. Every other class is
        // started the same way.
        if (cls.equals(OneKeyRegisterActivity.class)) {
            UiUtil.startActivity(this, cls);
            overridePendingTransitionExit();
        } else {
            UiUtil.startActivity(this, cls);
        }
    }

    /**
     * The empty body swallows the back key, so back never leaves this screen.
     */
    @Override
    public void onBackPressed() {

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
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == mTvForgetPwd.getId()) {//忘记密码
            UiUtil.startActivity(this, ForgetPwdActivity.class);
        } else if (id == mIvCorner.getId()) {

        }
    }


    /**
     * Extras are added only when non-empty, so the new screen reads null for missing values and
     * initView skips them.
     */
    public static void enter(Context context, String account, String password) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(account)) {
            intent.putExtra(ACCOUNT_FLAG, account);
        }
        if (!TextUtils.isEmpty(password)) {
            intent.putExtra(PASSWORD_FLAG, password);
        }
        context.startActivity(intent);
    }

    public static void enter(Context context, String account) {
        enter(context, account, null);
    }

    public static void enter(Context context) {
        enter(context, null, null);
    }

    @Override
    public void hideIvClear() {

    }

    private void toSmsLoginActivity() {
        UiUtil.startActivity(this, SmsLoginActivity.class);
        // Passing 0 for both animations switches off the transition, and finish() removes this
        // screen from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    private void saveCache() {
        mNeedResetCache = false;
        VariableStatusCache.getInstance().setLoginAccount(getAccount());
        VariableStatusCache.getInstance().setLoginPsd(getPassword());
        // The agreement flag is always stored as CHECKED, whatever the form shows.
        VariableStatusCache.getInstance().setLoginAgreeChecked(VariableStatusCache.CheckEnum.CHECKED);
        VariableStatusCache.getInstance().setLoginPsdShowed(mPasswordView.isPsdChecked());
        // Records whether the show-password checkbox was visible, so initView can restore its
        // visibility.
        VariableStatusCache.getInstance().setCanShowPsd(mPasswordView.getChkShowPsd().getVisibility() == View.VISIBLE);
        VariableStatusCache.getInstance().setRegisterEnterVisible(mIsEnterViewVisible);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped only after saveCache, so switching to SMS login keeps the typed values for that
        // screen.
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the enter-game view, which handles requests it started itself.
        mEnterView.onActivityResult(requestCode, resultCode, data);
    }
}
