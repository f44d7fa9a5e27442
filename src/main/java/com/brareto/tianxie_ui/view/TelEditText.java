/*
 * Finds an activity's phone field and its clear icon by resource name, and on an icon tap passes
 * the click to UiUtil.onClick and then empties the field.
 */
package com.brareto.tianxie_ui.view;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brareto.core.utils.UiUtil;

public class TelEditText extends IComponentEditText implements View.OnClickListener {
    private Activity mActivity;
    private EditText mEtxTel;
    private ImageView mIvClearTel;

    public TelEditText(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void initVariable() {
        // Both ids are resolved by name in the host package, so the layout must define views with
        // exactly these names.
        mEtxTel = mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_etx_tel", "id", mActivity.getPackageName()));
        mIvClearTel = mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_iv_clear_tel", "id", mActivity.getPackageName()));
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        mIvClearTel.setOnClickListener(this);
    }

    @Override
    public EditText getEditText() {
        return null;
    }

    @Override
    public void setViewVisibility(@IdRes int id, int visibility) {

    }

    @Override
    public IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener) {
        return null;
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(mActivity,v);
        int id = v.getId();
        // This one listener may be handed other views, so only a click whose id matches the clear
        // icon empties the field.
        if (id == mIvClearTel.getId()) {
            mEtxTel.setText("");
        }
    }
}
