/*
 * Shows game notices as web pages in a tabbed pager, built from a JSON array in the "notice_info"
 * intent extra. initView makes one page per notice, loads its content_url into a WebView, and
 * records the notice's "text" as its tab title. Type 1 notices also get a button that opens the
 * notice's jump_url in an external viewer. The inner adapter serves these prebuilt pages, and the
 * radio tabs switch between the first two. Closing or going back sets RESULT_OK for the caller.
 */
package com.brareto.tianxie_ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.view.LockableViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GameNoticeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeIv;
    private LockableViewPager pager;
    /**
     * Filled together with viewContainter, one entry per notice, so index i in each list belongs
     * to the same page.
     */
    private ArrayList<String> titleContainer = new ArrayList<>();
    private ArrayList<View> viewContainter = new ArrayList<>();
    private RadioButton mRbLeft, mRbRight;
    private RadioGroup mTabGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_game_bulletin", "layout", getPackageName()));

    }

    @Override
    protected void initView() {
        mRbLeft = (RadioButton) findViewById(getResources().getIdentifier("brareto_btn_bulletin_left", "id", getPackageName()));
        mRbRight = (RadioButton) findViewById(getResources().getIdentifier("brareto_btn_bulletin_right", "id", getPackageName()));

        mTabGroup = (RadioGroup) findViewById(getResources().getIdentifier("brareto_group_tab", "id", getPackageName()));

        String noticeInfo = getIntent().getStringExtra("notice_info");
        LogUtil.e("noticeInfo = " + noticeInfo);
        try {
            final JSONArray noticeArray = new JSONArray(noticeInfo);
            for (int i = 0; i < noticeArray.length(); i++) {
                // A type 1 notice uses an inflated layout holding a WebView and a jump button; any
                // other type value gets a bare WebView built in code.
                if (noticeArray.getJSONObject(i).getInt("type") == 1) {
                    View view = View.inflate(this, getResources().getIdentifier("brareto_viewpager_wv_btn", "layout", getPackageName()), null);
                    WebView webView = (WebView) view.findViewById(getResources().getIdentifier("brareto_wv_notice", "id", getPackageName()));
                    // Wide viewport and overview mode together make the page render zoomed out to
                    // fit the view's width.
                    webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
                    webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                    webView.loadUrl(noticeArray.getJSONObject(i).getString("content_url"));
                    viewContainter.add(view);
                    titleContainer.add(noticeArray.getJSONObject(i).getString("text"));
                    final Button jumpUrlBtn = (Button) view.findViewById(getResources().getIdentifier("brareto_btn_jump_url", "id", getPackageName()));
                    jumpUrlBtn.getPaint().setFakeBoldText(true);
                    // The anonymous listener can only capture an effectively final variable, so
                    // the loop index is copied here.
                    final int finalI = i;
                    jumpUrlBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // jump_url is read from the array only when the button is clicked,
                                // not while the pages are built.
                                startNoticeWebActivity(noticeArray.getJSONObject(finalI).getString("jump_url"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } else {
                    WebView webview = new WebView(this);
                    webview.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
                    webview.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                    webview.loadUrl(noticeArray.getJSONObject(i).getString("content_url"));
                    viewContainter.add(webview);
                    titleContainer.add(noticeArray.getJSONObject(i).getString("text"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // setWebContentsDebuggingEnabled exists from API 19; here it is turned on only when the
        // app's debuggable flag is set.
        if (Build.VERSION.SDK_INT >= 19) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        closeIv = (ImageView) findViewById(getResources().getIdentifier("drakhorse_img_bulletin_close", "id", getPackageName()));
        pager = (LockableViewPager) findViewById(getResources().getIdentifier("brareto_viewpager_game_bulletin1", "id", getPackageName()));
        // With swiping locked on the pager, the tab listener in setRadioGroupWrapper is the code
        // that changes the page.
        pager.setSwipeLocked(true);


        // With no parsed notices, the pager gets no adapter and the tabs keep their layout state.
        if (viewContainter.size() > 0 && titleContainer.size() > 0) {
            pager.setAdapter(new GameBulletinPagerAdapter());
            setRadioGroupWrapper();
        }

    }

    /**
     * One title shows only the left tab, with a single-tab background, and hides the right one.
     * Two titles check the left tab and label both tabs. Any other count leaves the tab text as it
     * is in the layout.
     */
    private void setRadioGroupWrapper() {
        if (titleContainer.size() == 1) {
            mRbLeft.setBackgroundResource(getResources().getIdentifier("brareto_selector_color_bulletin_tab_only_one", "drawable", getPackageName()));
            mRbLeft.setText(titleContainer.get(0));
            mRbRight.setVisibility(View.GONE);
        } else if (titleContainer.size() == 2) {
            mRbLeft.setChecked(true);
            mRbLeft.setText(titleContainer.get(0));
            mRbRight.setText(titleContainer.get(1));

        }
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == mRbLeft.getId()) {
                    // Left maps to page 0 and right to page 1, so with three notices the third
                    // page is never selected from here.
                    pager.setCurrentItem(0);

                } else if (checkedId == mRbRight.getId()) {
                    pager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Builds an implicit VIEW intent from the URL, so the system picks which installed app opens
     * it.
     */
    private void startNoticeWebActivity(String jumoUrl) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(jumoUrl);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    protected void initListener() {
        closeIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeIv.getId()) {
            // The close icon finishes the screen, and the view is still passed to UiUtil.onClick
            // afterwards.
            finishWithResult();
        }

        UiUtil.onClick(this, v);
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling runs.
        finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        // RESULT_OK reaches the caller only if this screen was started for a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves the prebuilt pages instead of creating new ones. Each position maps straight to the
     * same index in both lists, and the page count follows titleContainer.
     */
    class GameBulletinPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titleContainer.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the view itself, so identity is enough to
            // match them.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleContainer.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is reattached on each instantiate; destroyItem removes it from the
            // container, but it stays in the list for reuse.
            container.addView(viewContainter.get(position));
            return viewContainter.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewContainter.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // The default PagerAdapter result is POSITION_UNCHANGED, so pages are never moved or
            // rebuilt after a data change.
            return super.getItemPosition(object);
        }
    }
}
