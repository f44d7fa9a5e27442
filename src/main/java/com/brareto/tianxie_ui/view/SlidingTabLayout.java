/*
 * setViewPager creates the TabStrip child once, registers a PageListener and fills the strip with
 * one view per adapter page. PageListener then passes each scroll position and offset to
 * TabStrip.onPageChanged, which stores them and redraws, and to scrollToTab, which keeps the
 * active tab near the left edge. Selection is kept in two places: each tab view's selected flag,
 * updated in onPageSelected, and the strip's position and offset, used only for drawing. Colour
 * arrays are read at draw time, so changing them only needs a redraw.
 */
package com.brareto.tianxie_ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * The selected tab is underlined and follows the pager while it scrolls; tapping a tab selects its
 * page. The strip is built by setViewPager, so the adapter must be set before that call; until
 * then the view holds nothing and takes no touches.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sizes are in dips and are converted to pixels by dp() where they are used.
     */
    private static final int INDICATOR_HEIGHT_DIPS = 3;
    private static final int DIVIDER_WIDTH_DIPS = 1;
    private static final int TAB_PADDING_DIPS = 12;
    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * Zero means no custom layout was set, and populateTabStrip then builds a plain padded
     * TextView instead.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    /**
     * At least one colour must be given here and in mDividerColors, since onDraw picks a colour by
     * position modulo the array length.
     */
    private int[] mIndicatorColors = {0xFFFFFFFF};
    private int[] mDividerColors = {0x33FFFFFF};

    private ViewPager mViewPager;
    private TabStrip mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower than the view, so
        // their weights share the spare space.
        setFillViewport(true);
    }

    /**
     * Each tab is inflated from layoutResId and titled through its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Colours of the selected tab's underline, used in turn by page position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The varargs array is kept as passed, so changing that array later changes the colours at
        // the next draw.
        mIndicatorColors = colors;
        if (mTabStrip != null) {
            mTabStrip.invalidate();
        }
    }

    /**
     * Colours of the lines between tabs, used in turn by page position.
     */
    public void setDividerColors(int... colors) {
        mDividerColors = colors;
        if (mTabStrip != null) {
            mTabStrip.invalidate();
        }
    }

    public void setViewPager(ViewPager viewPager) {
        if (mTabStrip == null) {
            mTabStrip = new TabStrip(getContext());
            addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clears the tabs of a previous pager before rebuilding.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new PageListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            // textViewId must name a TextView inside the custom layout; that view receives the
            // page title.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                titleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                int padding = dp(TAB_PADDING_DIPS);
                titleView.setPadding(padding, padding, padding, padding);
                tabView = titleView;
            }
            titleView.setText(adapter.getPageTitle(i));
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Marks the starting tab so selected-state styling shows before any page change.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            // Weight 1 with wrap width splits any extra width equally among the tabs when
            // fillViewport stretches the strip.
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the underline under the current page at once, without waiting for a scroll event.
        mTabStrip.onPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // The target is the tab's left edge plus the scrolled fraction of its width: a tab at left
        // 200 with width 100 and offset 0.5 gives 250.
        int targetScrollX = selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth());
        // Backs off by 24 dips so part of the previous tab stays visible; at density 2 that is 48
        // px, turning 250 into 202. The first tab at rest keeps its left edge, so the strip stays
        // at its start.
        if (tabIndex > 0 || positionOffset > 0) {
            targetScrollX -= dp(TITLE_OFFSET_DIPS);
        }
        scrollTo(targetScrollX, 0);
    }

    private int dp(int dips) {
        // Rounds to the nearest pixel: 3 dips at density 1.5 is 4.5, and adding 0.5 before
        // truncation gives 5.
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the drag, and positionOffset is the fraction
            // moved toward the next page, from 0 up to just below 1.
            mTabStrip.onPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            // Resets the offset to 0 so the underline snaps fully under the chosen tab.
            mTabStrip.onPageChanged(position, 0f);
            scrollToTab(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of tabs; draws the underline of the selected tab and the lines between tabs.
     */
    private class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so this call is needed for the underline and
            // dividers to be drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
        }

        void onPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            if (childCount == 0) {
                return;
            }
            // Clamped so a position past the last tab draws the underline under the last one.
            View selected = getChildAt(Math.min(mSelectedPosition, childCount - 1));
            int left = selected.getLeft();
            int right = selected.getRight();
            // While dragging toward the next tab, both edges blend linearly: with current edges 0
            // and 100, next edges 100 and 250 and offset 0.4, the underline runs from 40 to 160.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
            }
            // Colours repeat by position: with three colours, page 4 uses index 1.
            mPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
            canvas.drawRect(left, height - dp(INDICATOR_HEIGHT_DIPS), right, height, mPaint);

            // Dividers cover the middle half of the height, a quarter in from the top and the
            // bottom, and sit at the right edge of every tab except the last.
            int dividerTop = height / 4;
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(mDividerColors[i % mDividerColors.length]);
                canvas.drawRect(child.getRight(), dividerTop, child.getRight() + dp(DIVIDER_WIDTH_DIPS),
                        height - dividerTop, mPaint);
            }
        }
    }
}
