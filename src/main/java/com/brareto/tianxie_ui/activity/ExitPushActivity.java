/*
 * Shows an exit screen with a promotional image and three buttons, driven by a JSON array passed
 * in the "exit_push" intent extra. initView parses the first array element for an image URL and a
 * jump URL, loads the image with Picasso and tags each clickable view. onClick then either
 * broadcasts a tab request to the user center, opens the jump URL in a browser, or reports exit
 * through the shared UnionSDK exit callback and closes.
 */
package com.brareto.tianxie_ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.constants.UnionCode;
import com.brareto.core.interfaces.ExitCallBack;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

public class ExitPushActivity extends BaseActivity implements View.OnClickListener {

    private Button mWelfareBtn;
    private Button mExitGameBtn;
    private Button mHotBtn;
    private ImageView mExitPushIv;
    private ExitCallBack mExitCallBack;
    /**
     * Filled from the first JSON element in initView and read only when the image is tapped; it
     * stays null if parsing fails.
     */
    private String mAdJumpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_exit_push", "layout", getPackageName()));

    }

    @Override
    protected void initView() {
        String exitPushInfo = getIntent().getStringExtra("exit_push");
        LogUtil.e("exitPushInfo = " + exitPushInfo);

        // Posted once per screen creation, before any view is looked up.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_out1_open", getApplicationContext()));

        mExitCallBack = UnionSDK.sExitInnerCallback;
        mWelfareBtn = (Button) findViewById(getResources().getIdentifier("brareto_btn_exit_welfare", "id", getPackageName()));
        mExitGameBtn = (Button) findViewById(getResources().getIdentifier("brareto_btn_exit_game", "id", getPackageName()));
        mHotBtn = (Button) findViewById(getResources().getIdentifier("brareto_btn_exit_hot", "id", getPackageName()));
        mExitPushIv = (ImageView) findViewById(getResources().getIdentifier("brareto_iv_exit", "id", getPackageName()));

        mWelfareBtn.setTag("sdk_out1_gift");
        mExitGameBtn.setTag("sdk_out1_out");
        mHotBtn.setTag("sdk_out1_new");
        mExitPushIv.setTag("sdk_out1_picture");

        // Only index 0 is read, e.g. [{"ad_map_url":"…","ad_jump_url":"…"}]; a parse error is only
        // printed, leaving the image empty and mAdJumpUrl null.
        try {
            JSONArray exitPushArray = new JSONArray(exitPushInfo);
            String adMapUrl = exitPushArray.getJSONObject(0).getString("ad_map_url");
            mAdJumpUrl = exitPushArray.getJSONObject(0).getString("ad_jump_url");
            // fit() makes Picasso wait until the ImageView is measured and scale the image to its
            // bounds.
            Picasso.with(this).load(adMapUrl).fit().into(mExitPushIv);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initListener() {
        mWelfareBtn.setOnClickListener(this);
        mExitGameBtn.setOnClickListener(this);
        mHotBtn.setOnClickListener(this);
        mExitPushIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(this, v);

        int id = v.getId();
        // The welfare and hot-games buttons keep this screen open; they only send the broadcast
        // with "gift" or "new" as the tab.
        if (id == mWelfareBtn.getId()) { //全民福利
            sendBroadcastToUserCenter("gift");
        } else if (id == mHotBtn.getId()) { //最热游戏
            sendBroadcastToUserCenter("new");
        } else if (id == mExitGameBtn.getId()) { //退出游戏
            LogUtil.d("UnionSDK exit 退出游戏");
            // Here the callback runs before finish(), and unlike ExitActivity there is no null
            // check on it.
            mExitCallBack.onExitGame();
            finish();
        } else if (v.getId() == mExitPushIv.getId()) {
            UiUtil.jumpToBrowser(this, mAdJumpUrl);
        }

    }

    /**
     * The action string is built per context by UnionCode, so a receiver must register for that
     * same action to get the "target_tab" extra.
     */
    private void sendBroadcastToUserCenter(String extra) {
        Intent intent = new Intent();
        intent.setAction(UnionCode.IntentParam.getUserCenterTarget(this));
        intent.putExtra("target_tab", extra);
        sendBroadcast(intent);
        LogUtil.d("sendBroadcast ACITON_USER_CENTER_TARGET extra = " + extra);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
