/*
 * Short-lived banner that greets the logged-in user by display name and then closes itself.
 * enter() passes the name as an extra, and initVariable reads it and sends an observer event.
 * initView fills the text and slides the root in. A Handler then waits SHOW_TIME before sliding
 * the root out, and the screen finishes only when that out animation ends. onDestroy removes any
 * pending Handler callbacks.
 */
package com.brareto.tianxie_ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareto.core.db.UserDao;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;

public class LoginSucActivity extends BaseActivity {

    private static final String UNION_SHOW_NAME = "user_show_name";
    /**
     * Milliseconds from the start of the slide-in to the start of the slide-out, so the slide-in
     * time counts toward it.
     */
    private static final long SHOW_TIME = 2000;

    private TextView mTvAccount;
    private TextView mTvChange;
    private LinearLayout mRoot;

    /**
     * Created while the activity is constructed on the main thread, so posted callbacks run on the
     * UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Replaced in initVariable by the value of the "user_show_name" extra.
     */
    private String mUserShowName = "";

    private AccountManager mAccountManager;

    private UserDao mUserDao;

    public static void enter(Context context, String unionShowName) {
        Intent intent = new Intent(context, LoginSucActivity.class);
        intent.putExtra(UNION_SHOW_NAME, unionShowName);
        context.startActivity(intent);
    }

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_second_login", "layout", getPackageName()));
        mAccountManager = new AccountManager();
        mUserShowName = getIntent().getStringExtra(UNION_SHOW_NAME);
        // Sent every time this screen is created, with the activity as the event's payload.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_successbanner_all", LoginSucActivity.this));
    }

    @Override
    protected void initView() {
        mTvAccount = (TextView) findViewById(getResources().getIdentifier("tv_auth_account", "id", getPackageName()));
        mTvChange = (TextView) findViewById(getResources().getIdentifier("brareto_tv_change_account", "id", getPackageName()));
        mRoot = (LinearLayout) findViewById(getResources().getIdentifier("ll_dialog_root", "id", getPackageName()));
        initLoginSucView();
        animationIn();
    }

    private void initLoginSucView() {
        // Html.fromHtml renders the name followed by a greeting in a brown font colour, as styled
        // text.
        mTvAccount.setText(Html.fromHtml(mUserShowName + "，<font color='#6C4002'>欢迎进入游戏</font>"));
        mTvChange.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void finishUI() {
        // Enter animation 0 plus the slide-top-out exit resource set the transition used when the
        // activity finishes.
        overridePendingTransition(0, getResources().getIdentifier("brareto_slide_top_out", "anim", getPackageName()));
        finish();
    }

    private void animationIn() {
        Animation animation = AnimationUtils.loadAnimation(this, getResources().getIdentifier("brareto_slide_top_in", "anim", getPackageName()));
        mRoot.startAnimation(animation);
        // Schedules the automatic slide-out SHOW_TIME after the slide-in starts.
        mHandler.postDelayed(() -> {//自动关闭该登录成功界面
            animationOut();
        }, SHOW_TIME);
    }

    private void animationOut() {
        Animation animation = AnimationUtils.loadAnimation(this, getResources().getIdentifier("brareto_slide_top_out", "anim", getPackageName()));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing waits for the animation end so the slide-out stays fully visible.
                finishUI();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Keeps the root at its slid-out position after the animation, so it does not jump back
        // before finish takes effect.
        animation.setFillAfter(true);
        mRoot.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, so the delayed slide-out cannot run after
        // the activity is destroyed, for example when it closes within SHOW_TIME.
        mHandler.removeCallbacksAndMessages(null);
    }
}
