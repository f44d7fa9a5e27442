/*
 * Shows a permission explanation passed in the "permissionMsg" extra. The cancel button just
 * closes the screen, and the settings button opens this app's system details page before closing.
 */
package com.brareto.tianxie_ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_res.R;

public class PermissionActivity extends BaseActivity implements View.OnClickListener {

	private String msg;

	private TextView tv_msg, tv_cancel, tv_setting;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.brareto_activity_permission);
	}

	@Override
	protected void initView() {
		// If the extra is absent, msg stays null and the TextView shows no text.
		if(getIntent() != null){
			msg = getIntent().getStringExtra("permissionMsg");
		}
		tv_msg = findViewById(R.id.tv_permission_msg);
		tv_cancel = findViewById(R.id.darkhorse_tv_cancel);
		tv_setting = findViewById(R.id.darkhorse_tv_setting);

		tv_msg.setText(msg);
	}

	@Override
	protected void initListener() {
		tv_cancel.setOnClickListener(this);
		tv_setting.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		UiUtil.onClick(this, view);
		// UiUtil.onClick runs for every click before the buttons are told apart by id.
		if(view.getId() == tv_cancel.getId()){
			finish();
		}else if(view.getId() == tv_setting.getId()){
			gotoSetting(PermissionActivity.this);
			finish();
		}
	}

	private void gotoSetting(Context context){
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A "package" URI carrying this app's package name makes the settings screen open on this
		// app's own details page.
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		context.startActivity(intent);
	}
}
