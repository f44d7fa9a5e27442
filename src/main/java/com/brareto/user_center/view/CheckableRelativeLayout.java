/*
 * Holds the row's checked flag in mChecked and pushes every change to the inflated
 * CheckedTextView, with toggle going through setChecked so the two never drift apart.
 */
package com.brareto.user_center.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

/**
 * One tab row of the user center's left bar: the tab's CheckedTextView, its red point and the
 * divider below it, inflated by name from the host app's layout dalan_uc_item_left_bar. As a
 * Checkable, the ListView's checked item drives the text view's checked state.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private CheckedTextView mTextView;
    /**
     * The only source for isChecked; the text view's own checked state is written here but never
     * read back.
     */
    private boolean mChecked;

    public CheckableRelativeLayout(Context context) {
        super(context);
        // The layout and the id are looked up by name in the context's package at run time, so the
        // host app must ship both; getIdentifier gives 0 for a name that is absent.
        LayoutInflater.from(context).inflate(context.getResources().getIdentifier("dalan_uc_item_left_bar", "layout", context.getPackageName()), this, true);
        mTextView = (CheckedTextView) findViewById(context.getResources().getIdentifier("dalan_uc_item_ctv", "id", context.getPackageName()));
    }

    public CheckedTextView getTextView() {
        return mTextView;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        mTextView.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
