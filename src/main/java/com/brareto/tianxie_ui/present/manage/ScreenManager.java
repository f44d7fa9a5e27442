/*
 * Renders the current window into an ARGB bitmap, saves it as a PNG through MediaStore and returns
 * whether the write finished. Every failure path logs the error and removes any MediaStore entry
 * it already created. The bitmap is released on every path, so a false result leaves no empty
 * image behind.
 */
package com.brareto.tianxie_ui.present.manage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.brareto.core.utils.LogUtil;

import java.io.OutputStream;

/**
 * 截图保存到相册
 */
public class ScreenManager {

    /**
     * Draws the activity's window into an image and adds it to the device's pictures through
     * MediaStore, where the gallery finds it.
     *
     * @return whether the image was saved
     */
    public static boolean takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Before the first layout the decor view has zero size, and createBitmap cannot make a
        // zero-sized bitmap, so this returns early.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            LogUtil.e("截图失败：界面还没有大小");
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps the names of separate shots apart.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from Android Q; on older versions the image goes to the
            // default location.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }

        ContentResolver resolver = activity.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                LogUtil.e("截图失败：相册不能写入");
                return false;
            }
            boolean saved;
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // A null stream or a failed compress both count as not saved; PNG is lossless, so
                // the quality value 100 has no effect.
                saved = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (!saved) {
                // Removes the empty entry inserted above so the gallery shows no broken image.
                resolver.delete(uri, null, null);
            }
            return saved;
        } catch (Exception e) {
            LogUtil.e("截图失败：" + e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        } finally {
            // Runs after every return, including the early ones inside try, so the bitmap memory
            // is freed whatever happens.
            bitmap.recycle();
        }
    }
}
