/*
 * Shows the exit-confirmation screen with two buttons that close this screen and report the
 * player's choice to the exit callback taken from UnionSDK. Views are looked up by resource name
 * in initView before initListener attaches the click handler to them.
 */
package com.brareto.tianxie_ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brareto.core.UnionSDK;
import com.brareto.core.interfaces.ExitCallBack;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;

public class ExitActivity extends BaseActivity implements View.OnClickListener {

    private ExitCallBack mExitCallBack;
    private Button continueGameBtn;
    private Button exitGameBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_exit", "layout", getPackageName()));
    }

    @Override
    protected void initView() {
        // Read from a static field when the views are set up; it may be null, so both click
        // branches check it before calling.
        mExitCallBack = UnionSDK.sExitInnerCallback;
        continueGameBtn = (Button) findViewById(getResources().getIdentifier("brareto_btn_continue_game", "id", getPackageName()));
        exitGameBtn = (Button) findViewById(getResources().getIdentifier("brareto_btn_exit_game", "id", getPackageName()));

        continueGameBtn.setTag("sdk_out2_close");
        exitGameBtn.setTag("sdk_out2_out");
    }

    @Override
    protected void initListener() {
        continueGameBtn.setOnClickListener(this);
        exitGameBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view carries the tag string set in initView and is handed over first, before
        // either branch finishes the screen.
        UiUtil.onClick(this, v);

        int id = v.getId();
        if (id == continueGameBtn.getId()) { //继续游戏
            LogUtil.d("UnionSDK exit  继续游戏");
            // finish() only schedules the close, so the callback below still runs on this
            // instance.
            finish();
            if (mExitCallBack != null) {
                mExitCallBack.onContinueGame();
            }
        } else if (id == exitGameBtn.getId()) { //退出游戏
            LogUtil.d("UnionSDK exit 退出游戏");
            finish();
            if (mExitCallBack != null) {
                mExitCallBack.onExitGame();
            }
        }

    }


}
