/*
 * Reads a JSON array of notices from the "notice_info" intent extra and shows one page per entry
 * in a ViewPager with a sliding tab strip above it. Entries of type 1 get an inflated layout
 * holding a WebView and a button that opens the entry's "jump_url" outside the app. Every other
 * type gets a bare WebView. initView fills two parallel lists, pages and titles, before attaching
 * the adapter, and the adapter only attaches and detaches those same views by position. A
 * one-entry array shows its title in a plain text view instead of the tab strip. Tapping the close
 * icon or pressing back sets RESULT_OK and finishes.
 */
package com.brareto.tianxie_ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.view.SlidingTabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GameNoticeActivity01 extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private SlidingTabLayout tabStl;
    /**
     * Tab titles, index-aligned with viewContainter. getCount and getPageTitle read this list, so
     * both lists must grow together.
     */
    private ArrayList<String> titleContainer = new ArrayList<>();
    /**
     * Prebuilt page views, one per notice and in array order. The adapter reuses these instances
     * instead of creating new ones.
     */
    private ArrayList<View> viewContainter = new ArrayList<View>();
    private ImageView closeIv;
    private TextView mTvOnlyOne;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        // The layout is looked up by name in the host package's resources at runtime, so that
        // resource name must exist there.
        setContentView(getResources().getIdentifier("brareto_activity_game_bulletin", "layout", getPackageName()));
    }

    @Override
    protected void initView() {
        String noticeInfo = getIntent().getStringExtra("notice_info");
        LogUtil.e("noticeInfo = " + noticeInfo);
        mTvOnlyOne = (TextView) findViewById(getResources().getIdentifier("brareto_tv_only_one", "id", getPackageName()));

        tabStl = (SlidingTabLayout) findViewById(getResources().getIdentifier("brareto_stl_tab", "id", getPackageName()));
        WebView webView;
        try {
            final JSONArray noticeArray = new JSONArray(noticeInfo);
            // For a single notice the title goes to mTvOnlyOne and the tab strip turns INVISIBLE,
            // so it still takes up its space. The loop below still builds that one page.
            if (noticeArray.length() == 1) {
                mTvOnlyOne.setText(noticeArray.getJSONObject(0).getString("text"));
                mTvOnlyOne.setVisibility(View.VISIBLE);
                tabStl.setVisibility(View.INVISIBLE);
            }

            //每条公告生成一个页面，加入viewContainter
            for (int i = 0; i < noticeArray.length(); i++) {

                // getInt or getString throw JSONException when a key is missing, which jumps to
                // the catch below and ends the loop. Pages already added stay and later notices
                // are dropped.
                int type = noticeArray.getJSONObject(i).getInt("type");
                if (type == 1) {
                    View view = View.inflate(this, getResources().getIdentifier("brareto_viewpager_wv_btn", "layout", getPackageName()), null);
                    WebView noticeWebView = (WebView) view.findViewById(getResources().getIdentifier("brareto_wv_notice", "id", getPackageName()));
                    // Wide viewport plus overview mode make the loaded page zoom out to fit the
                    // WebView width rather than show at desktop width.
                    noticeWebView.getSettings().setUseWideViewPort(true); // 这个很关键
                    noticeWebView.getSettings().setLoadWithOverviewMode(true); // 这个很关键
                    noticeWebView.loadUrl(noticeArray.getJSONObject(i).getString("content_url"));
                    viewContainter.add(view);
                    titleContainer.add(noticeArray.getJSONObject(i).getString("text"));
                    Button jumpUrlBtn = view.findViewById(getResources().getIdentifier("brareto_btn_jump_url", "id", getPackageName()));
                    // The anonymous listener needs an effectively final copy of the index. It
                    // reads "jump_url" from the array at click time, not while building.
                    final int finalI = i;
                    jumpUrlBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // ACTION_VIEW with the parsed URI lets the system choose a handler,
                            // for example a browser for an http link.
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = null;
                            try {
                                content_url = Uri.parse(noticeArray.getJSONObject(finalI).getString("jump_url"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Any type other than 1, such as 0 or 2, lands here and gets a WebView with no
                    // jump button.
                    webView = new WebView(this);
                    // 缩放至屏幕的大小
                    webView.getSettings().setUseWideViewPort(true); // 这个很关键
                    webView.getSettings().setLoadWithOverviewMode(true); // 这个很关键
                    webView.loadUrl(noticeArray.getJSONObject(i).getString("content_url"));
                    viewContainter.add(webView);
                    titleContainer.add(noticeArray.getJSONObject(i).getString("text"));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 可调试的构建中开启WebView远程调试
        if (Build.VERSION.SDK_INT >= 19) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        closeIv = (ImageView) findViewById(getResources().getIdentifier("drakhorse_img_bulletin_close", "id", getPackageName()));
        pager = (ViewPager) findViewById(getResources().getIdentifier("brareto_viewpager_game_bulletin", "id", getPackageName()));
        // The adapter is attached only after the loop, so getCount already sees every page that
        // was built.
        pager.setAdapter(new GameBulletinPagerAdapter());

        tabStl.setDividerColors(getResources().getColor(getResources().getIdentifier("brareto_white", "color", getPackageName())));
        tabStl.setSelectedIndicatorColors(getResources().getColor(getResources().getIdentifier("brareto_white", "color", getPackageName())));
        tabStl.setBackgroundColor(getResources().getColor(getResources().getIdentifier("brareto_transparent", "color", getPackageName())));
        // Each tab is inflated from this layout, and its title goes into the view with id
        // "tv_text".
        tabStl.setCustomTabView(getResources().getIdentifier("brareto_item_tv_tab", "layout", getPackageName()), getResources().getIdentifier("tv_text", "id", getPackageName()));
        tabStl.setViewPager(pager);
    }

    @Override
    protected void initListener() {
        closeIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close check runs first, but UiUtil.onClick still receives every click, including the
        // close tap.
        if (v.getId() == closeIv.getId()) {
            finishWithResult();
        }
        UiUtil.onClick(this, v);
    }

    private void finishWithResult() {
        // RESULT_OK goes back to the caller when this screen was started for a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves the views prebuilt in initView, so a page's WebView keeps its loaded content when it
     * is swiped out and back in.
     */
    class GameBulletinPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titleContainer.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleContainer.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Re-adding a page relies on destroyItem having removed that same view from the
            // container first.
            container.addView(viewContainter.get(position));
            return viewContainter.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Only detaches the view. The list keeps it, so it can be attached again later.
            container.removeView(viewContainter.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default returns POSITION_UNCHANGED, so existing pages never move or
            // get removed on notifyDataSetChanged.
            return super.getItemPosition(object);
        }
    }
}
