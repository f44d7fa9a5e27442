/*
 * Posts local notifications and prompts the user to allow them. show posts only when
 * isNotificationEnabled reports true. It builds a launcher-style intent to the given class and
 * uses a notification channel on API 26 and above, or NotificationCompat below that. checkNotice
 * shows one shared, non-cancelable dialog whose "设置" button opens the system notification settings
 * for the right API level. The permission check reads hidden platform methods by reflection and
 * falls back differently on each API path.
 */
package com.utils.notification;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

public class NotificationUtils {

    public static void show(Context mContext ,
                            Class<?> intentClass ,
                            String title ,
                            String content ,
                            long time ,
                            String channelId ,
                            String channelName ,
                            String smallIcon) {
        // When notifications are off, nothing is posted and no prompt is shown; callers use
        // checkNotice for that.
        if (isNotificationEnabled(mContext)) {
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setClass(mContext, intentClass);
            // NEW_TASK lets the intent start from a non-activity context; MAIN and LAUNCHER make a
            // tap open the class as the app icon would.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            //PendingIntent 意图，点击跳转到哪个activity
            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
            //获取 NotificationManager 通知管理 ，显示通知必须的类
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            //创建Notification
            Notification notification = null;

            if (Build.VERSION.SDK_INT >= 26) {
                //SDK >= 26 ，创建channel
                Log.i("NotificationUtils", "------8以上，>=26------");
                // Running this on every call is allowed; an existing channel id is not duplicated.
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(mChannel);
                notification = new Notification.Builder(mContext ,
                        channelId)
                        .setContentIntent(pIntent)
                        .setWhen(time)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(getDrawableResIDByName(mContext, smallIcon)) //设置图标
                        .setAutoCancel(true) //通知被用户点击之后会自动清除掉。
                        .build();
            } else {
                /**
                 * SDK < 26 使用support V4包 ，NotificationCompat.Builder方式 ，同样可以设置意图，标题，文本等内容
                 * 这部分NoticeCompat.Builder 和 Notification.Builder 使用是一样的
                 */
                Log.i("NotificationUtils", "------8以下，<26------");

                notification = new NotificationCompat.Builder(mContext)
                        .setContentIntent(pIntent)
                        .setWhen(time)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(getDrawableResIDByName(mContext, smallIcon))
                        .setAutoCancel(true)
                        .build();
            }
            if (notification != null) {
                //通知管理发出通知，每个通知的唯一标识，如果notificationId 相同 ，先前的通知将被移除
                notificationManager.notify(new Random(System.currentTimeMillis()).nextInt(), notification);
            }
        }
    }

    /**
     * 检查是否有通知权限，没有要弹窗处理
     */
    public static void checkNotice(Context context){
        // Only the missing-permission case shows UI; the enabled case just logs.
        if (!NotificationUtils.isNotificationEnabled(context)) {
            Log.i("NotificationUtils", "------未开启通知------");
            showDialog(context);
        }else {
            Log.i("NotificationUtils", "------已开启通知------");
        }
    }


    /**
     * 判断通知权限
     */
    private static boolean isNotificationEnabled(Context context) {
        // Stays true if the API 19+ lookup fails, so show still tries to post.
        boolean isOpened = true;
        ApplicationInfo appInfo=context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid=appInfo.uid;
        //SDK版本 判断
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                //getSystemService的方式获取通知管理
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //使用reflect 获取getService方法 ，得到Binder值
                Method sService = notificationManager.getClass().getDeclaredMethod("getService");
                sService.setAccessible(true);
                Object iNotificationManager = sService.invoke(notificationManager);

                //使用Binder值 ，得到areNotificationsEnabledForPackage 方法
                Method method = iNotificationManager.getClass().getDeclaredMethod(
                        "areNotificationsEnabledForPackage", String.class, int.class);
                method.setAccessible(true);

                //使用反射，得到发方法的返回值
                Object result = method.invoke(iNotificationManager, pkg, uid);

                //判断返回值是否方法是否成功
                isOpened = (Boolean) result;
            } catch (Exception e) {
                isOpened = true;
            }
        } else {
            String CHECK_OP_NO_THROW = "checkOpNoThrow";
            String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                // OP_POST_NOTIFICATION is static, so the argument to get is ignored and the op
                // code is read directly.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                int mode = (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);

                // Only MODE_ALLOWED counts as enabled. Unlike the branch above, any exception here
                // reports false.
                isOpened = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
                isOpened = false;
            }
        }
        return isOpened;
    }



    //-------------------------------------------------DIALOG提示框--------------------------------------------------//
    private static AlertDialog mPermissionDialog = null;
    private static void showDialog(final Context context){
        Log.i("NotificationUtils", "------Dialog------");
        //需要权限，并且未获取到，提示框展示
        if (mPermissionDialog == null){
            mPermissionDialog = new AlertDialog.Builder(context ,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("提示：开启通知")
                    .setCancelable(false)
                    .setMessage("打开通知权限，及时获取推送消息")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleared before leaving for settings, so a later checkNotice can show
                            // a fresh prompt.
                            cancelPermissionDialog();
                            gotoSet(context);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    }).create();
            mPermissionDialog.show();
        }
    }
    //隐藏dialog
    private static void cancelPermissionDialog(){
        //取消dialog
        if (mPermissionDialog != null){
            mPermissionDialog.cancel();
            mPermissionDialog= null;
        }
    }
    //跳转可看到应用 的系统界面
    private static void gotoSet(Context context){
        Intent intent = new Intent();
        // API 26+ uses the documented package extra; 21 to 25 pass package and uid as plain string
        // keys; older versions open the app details page.
        if (Build.VERSION.SDK_INT >= 26){
            //android8设置
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }else if(Build.VERSION.SDK_INT >= 21) {
            //android5-7设置
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }else {
            //android4设置
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK is needed because the context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //根据名字获取ID
    private static int getDrawableResIDByName(Context context, String drawableName) {
        Resources res = context.getResources();
        // Searches drawable first, then mipmap. For example, an icon that exists only under mipmap
        // gets 0 from the first lookup and its real id from the second. The result is 0 when
        // neither folder has the name.
        int drawableId = res.getIdentifier(drawableName , "drawable" , context.getPackageName());
        if(drawableId==0){
            drawableId = res.getIdentifier(drawableName, "mipmap", context.getPackageName());
        }
        return drawableId;
    }
}
