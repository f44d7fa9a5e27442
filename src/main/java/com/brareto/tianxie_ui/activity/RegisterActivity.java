/*
 * Older registration screen that binds its account, password and agreement widgets by resource
 * name and handles only navigation. The login link replaces it with LoginActivity, the agreement
 * link opens ProtocolActivity, and the agreement checkbox enables or disables the enter-game
 * button. The content view is hidden on pause and shown on resume, except after leaving for login,
 * where isFinish keeps it visible.
 */
package com.brareto.tianxie_ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareto.core.utils.UiUtil;

@Deprecated
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView mTvLogin;
    private TextView mTvAgreement;
    private Button mBtnEnterGame;
    private View content;

    private CheckBox mChkShowPwd;
    private CheckBox mChkAgreement;
    private EditText mEtxPwd;
    private LinearLayout mLlytAccount;
    private EditText mEtxAccount;
    private ImageView mIvClearAccount;
    private ImageView mIvShowAccount;
    private LinearLayout mLlytPassword;

    /**
     * Set only on the way to LoginActivity, so onPause leaves the content visible during that
     * exit.
     */
    private boolean isFinish = false;

    @Override
    protected void initVariable() {
        // All views below are resolved by resource name, so each name must exist in the host
        // package or findViewById returns null.
        setContentView(getResources().getIdentifier("brareto_activity_container", "layout", getPackageName()));
        inflaterLayout(getResources().getIdentifier("brareto_activity_register", "layout", getPackageName()));

        content = findViewById(android.R.id.content);
        mLlytAccount = (LinearLayout) findViewById(getResources().getIdentifier("brareto_llyt_account", "id", getPackageName()));
        mEtxAccount = (EditText) findViewById(getResources().getIdentifier("brareto_etx_account", "id", getPackageName()));
        mIvClearAccount = (ImageView) findViewById(getResources().getIdentifier("brareto_iv_clear_account", "id", getPackageName()));
        mIvShowAccount = (ImageView) findViewById(getResources().getIdentifier("brareto_iv_show_account", "id", getPackageName()));

        mLlytPassword = (LinearLayout) findViewById(getResources().getIdentifier("brareto_llyt_password", "id", getPackageName()));
        mEtxPwd = (EditText) findViewById(getResources().getIdentifier("brareto_etx_pwd", "id", getPackageName()));
        mChkShowPwd = (CheckBox) findViewById(getResources().getIdentifier("brareto_chk_show_pwd", "id", getPackageName()));
        mChkAgreement = (CheckBox) findViewById(getResources().getIdentifier("brareto_chk_agreement", "id", getPackageName()));
        mTvAgreement = (TextView) findViewById(getResources().getIdentifier("brareto_tv_agreement", "id", getPackageName()));
        mBtnEnterGame = (Button) findViewById(getResources().getIdentifier("brareto_btn_enter_game", "id", getPackageName()));

        mTvLogin = (TextView) findViewById(getResources().getIdentifier("brareto_tv_login", "id", getPackageName()));
    }

    @Override
    protected void initView() {
        setConner(BaseActivity.Conner.CONNER_PHONE);
    }

    @Override
    protected void initListener() {

        mTvLogin.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);

        mChkAgreement.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mTvLogin.getId()) {
            isFinish = true;
            // Starts the login screen, finishes this one, then applies the exit transition.
            UiUtil.startAndFinishActivity(RegisterActivity.this, LoginActivity.class);
            overridePendingTransitionExit();
        } else if (v.getId() == mTvAgreement.getId()) {
            // Started without the turnLogin extra, so ProtocolActivity defaults to true and its
            // button triggers a relogin after closing.
            UiUtil.startActivity(this, ProtocolActivity.class);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The enter-game button follows the checkbox: checking enables it and unchecking disables
        // it. Its state before the first change comes from the layout.
        if (buttonView.getId() == mChkAgreement.getId()) {
            mBtnEnterGame.setEnabled(isChecked);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        content.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unless isFinish is set, the content is hidden while another screen covers this one.
        if (!isFinish) {
            content.setVisibility(View.INVISIBLE);
        }
    }
}
