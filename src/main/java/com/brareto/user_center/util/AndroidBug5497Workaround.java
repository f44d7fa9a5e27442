/*
 * assistActivity attaches an instance to the first child of the content view. The instance
 * registers a global layout listener, so it stays reachable through the view tree rather than
 * through any field. On each layout pass it compares the visible window height with the last one
 * seen and resizes the child only when that height has changed.
 */
package com.brareto.user_center.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen windows do not resize for the soft keyboard (adjustResize is ignored). This watches
 * the activity's content view and sets its height to the part of the window the keyboard leaves
 * visible, and back to the full height when the keyboard goes away.
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always counts as a change and sets the height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * An activity without a content view has nothing to resize, so nothing is watched.
     */
    public static void assistActivity(Activity activity) {
        // The cast expects the android.R.id.content view to be a FrameLayout.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            new AndroidBug5497Workaround(content.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View childOfContent) {
        mChildOfContent = childOfContent;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // Kept so later passes change the height in place; the cast requires the child to sit in a
        // FrameLayout.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    /**
     * A drop of more than a quarter of the root height is taken to be the keyboard.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // This check ends the cycle: requestLayout below leads to another global layout, which
        // then finds the height unchanged.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example with a root height of 1920: a visible height of 1100 differs by 820, which
            // is over 480, so the height becomes 1100; a visible height of 1840 differs by 80,
            // which is under 480, so the height goes back to 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // This equals usableHeightNow, the height of the part left visible.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the visible window frame, which shrinks when the keyboard covers part of the
        // window.
        return r.bottom - r.top;
    }
}
