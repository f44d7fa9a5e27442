/*
 * Drives NotificaAct's button through both states of the system notification switch. While
 * notifications are reported off, a click shows a dialog and posts nothing, and the dialog's
 * positive button opens the app's notification settings. The test then puts a proxy that reports
 * them on into NotificationManager's static service field. A click now posts one notification and
 * starts no screen. The real service is restored in a finally block, so later code gets
 * Robolectric's answer again.
 */
package com.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.utils.notificationlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificaActTest {

    @Test
    public void clickAsksForSettingsWhenOffAndPostsTheNotificationWhenOn() throws Exception {
        NotificaAct act = Robolectric.setupActivity(NotificaAct.class);
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);

        // Robolectric's notification service answers "off" for the package: the settings dialog.
        act.findViewById(R.id.btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work queued by the button click runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(act.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // The player turns notifications on: the system answers "on" from here.
        Object service = ReflectionHelpers.callStaticMethod(NotificationManager.class, "getService");
        Class<?> face = Class.forName("android.app.INotificationManager");
        // Only areNotificationsEnabledForPackage is answered by the proxy, always with true; every
        // other call is passed on to the saved service.
        Object on = Proxy.newProxyInstance(face.getClassLoader(), new Class<?>[]{face}, (p, m, args) ->
                m.getName().equals("areNotificationsEnabledForPackage") ? Boolean.TRUE : m.invoke(service, args));
        // Storing the proxy in the static sService field makes it the service that the next click
        // consults.
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", on);
        try {
            act.findViewById(R.id.btn).performClick();
        } finally {
            ReflectionHelpers.setStaticField(NotificationManager.class, "sService", service);
        }
        // No settings screen is started while notifications are on.
        assertNull(shadowOf(act).getNextStartedActivity());
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("title", shadowOf(n).getContentTitle().toString());
        assertEquals("content", shadowOf(n).getContentText().toString());
        // The notification is posted on channel 121, and the code also creates that channel with
        // the name cname.
        assertEquals("121", n.getChannelId());
        assertEquals("cname", nm.getNotificationChannel("121").getName().toString());
        // Tapping the notification reopens NotificaAct, since the saved intent names it as its
        // component.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificaAct.class.getName(), tap.getComponent().getClassName());
    }
}
