/*
 * While started, watches MediaStore images and calls the listener when the newest image added
 * since the start has "screenshot" in its name or path. startListener records a start time in
 * seconds and registers a ContentObserver on the main looper. Each change queries the images added
 * at or after that time, newest first, and checks only the first row. stopListener unregisters the
 * observer. The last matching name and path are remembered, so repeated change events for one file
 * are reported once.
 */
package com.brareto.tianxie_ui.present.manage;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.brareto.core.utils.LogUtil;

import java.util.Locale;

/**
 * 监听用户手动截图：while listening, every new image in MediaStore is looked at, and one whose
 * name or path says it is a screenshot is reported once.
 */
public class SnapShotObserver {

    public interface SnapShotListener {
        void onSnapShot();
    }

    /**
     * The order matters: checkNewImage reads column 0 as the display name and column 1 as the file
     * path.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
    };

    /**
     * Compared with the lowercased name and path, so "Screenshot" and "SCREENSHOT" both match.
     */
    private static final String KEYWORD = "screenshot";

    private final Activity mActivity;
    /**
     * Read on every match; while it is null, matches are recorded but not reported.
     */
    private SnapShotListener mListener;
    private ContentObserver mContentObserver;
    /**
     * Seconds, like MediaStore's date_added: images added earlier are not looked at.
     */
    private long mStartTime;
    /**
     * Name and path of the last reported shot, joined with "|" and lowercased; a newest image with
     * the same value is not reported again.
     */
    private String mLastShot;

    public SnapShotObserver(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(SnapShotListener listener) {
        mListener = listener;
    }

    public void startListener() {
        // A second start is ignored, which also keeps mStartTime from moving forward.
        if (mContentObserver != null) {
            return;
        }
        // The millisecond clock is divided down to seconds to compare with DATE_ADDED; for example
        // 5,999 ms gives 5, so an image added in second 5 still qualifies.
        mStartTime = System.currentTimeMillis() / 1000;
        // The main-looper handler makes onChange, and with it the query and the listener call, run
        // on the UI thread.
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewImage();
            }
        };
        // Passing true also delivers changes for descendant URIs, such as a single new image row.
        mActivity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
    }

    public void stopListener() {
        if (mContentObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mContentObserver);
            // Cleared so startListener can register again; a restart then takes a new start time.
            mContentObserver = null;
        }
    }

    private void checkNewImage() {
        Cursor cursor = null;
        try {
            cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Images.Media.DATE_ADDED + " >= ?", new String[]{String.valueOf(mStartTime)},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor, or no image added since the start, ends the check without reporting.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // A null name or path becomes the text "null" in this string, so the keyword check
            // still runs.
            String shot = (cursor.getString(0) + "|" + cursor.getString(1)).toLowerCase(Locale.ROOT);
            // One screenshot changes the store several times; it is reported once.
            if (shot.contains(KEYWORD) && !shot.equals(mLastShot)) {
                mLastShot = shot;
                if (mListener != null) {
                    mListener.onSnapShot();
                }
            }
        } catch (Exception e) {
            LogUtil.e("截图监听读取相册失败：" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
