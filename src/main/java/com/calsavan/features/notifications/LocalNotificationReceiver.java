/*
 * Turns an alarm broadcast into a posted notification and reads every setting from the intent's
 * extras. It first drops the alarm if the sender asked not to show it while the app is in front.
 * It may then hold a partial wake lock, and on Android O and later it creates the channel before
 * building. Named drawables and sounds resolve through getResourceId, and any that do not resolve
 * are left out, except the small icon, which falls back to the app icon.
 */
package com.calsavan.features.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.galnolio.hunters.resources.R;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    private static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("AndroidNative", "LocalNotificationReceiver - alarm received");

        // An absent key counts as true, so the notification shows.
        if (!intent.getBooleanExtra("SHOW_IF_APP_FOREGROUND", true) && isAppInForeground())
        {
            Log.d("AndroidNative", "App is in the foreground, notification not shown");
            return;
        }

        // Milliseconds; acquire(timeout) releases the lock by itself once that time has passed,
        // and a value of 0 or less takes no lock at all.
        int wakeLockTime = intent.getIntExtra("WAKE_LOCK_TIME", 0);
        if (wakeLockTime > 0)
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AndroidNative:LocalNotification").acquire(wakeLockTime);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // This runs on every alarm; for a channel that already exists with this id, Android
            // keeps the user's settings, so repeating the call does not reset them.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(context);
        }

        Resources resources = context.getResources();
        int iconId = getResourceId(context, intent.getStringExtra("ICON_NAME"), "drawable");
        builder.setSmallIcon(iconId != 0 ? iconId : R.mipmap.app_icon)
                .setContentTitle(intent.getStringExtra("TITILE_KEY"))
                .setContentText(intent.getStringExtra("MESSAGE_KEY"));

        int largeIconId = getResourceId(context, intent.getStringExtra("LARGE_ICON"), "drawable");
        if (largeIconId != 0)
        {
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, largeIconId));
        }

        int bigPictureId = getResourceId(context, intent.getStringExtra("BIG_PICTURE"), "drawable");
        if (bigPictureId != 0)
        {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(resources, bigPictureId)));
        }

        int soundId = getResourceId(context, intent.getStringExtra("SOUND_NAME"), "raw");
        if (soundId != 0)
        {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId));
        }

        if (intent.getBooleanExtra("VIBRATION", false))
        {
            // As with the sound, this flag only takes effect before Android O; from O onwards the
            // channel decides about vibration.
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        String color = intent.getStringExtra("COLOR");
        if (color != null && !color.isEmpty())
        {
            // parseColor takes forms such as "#FF0000" (giving 0xFFFF0000) or "#80FF0000"; any
            // other text throws IllegalArgumentException, and then nothing is posted.
            builder.setColor(Color.parseColor(color));
        }

        // Without ID_KEY every notification uses id 0, so each one replaces the last, since notify
        // with an existing id updates that notification.
        int id = intent.getIntExtra("ID_KEY", 0);
        notificationManager.notify(id, builder.build());
        Log.d("AndroidNative", "Local Notification was shown with id: " + id);
    }

    // 0 when the name is empty or the app has no resource of that name and type.
    private static int getResourceId(Context context, String name, String type)
    {
        // A missing or empty extra skips the lookup; getIdentifier searches only this app's
        // package, not the platform's resources.
        if (name == null || name.isEmpty())
        {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static boolean isAppInForeground()
    {
        // getMyMemoryState fills in the state of this process; a process that only runs a
        // foreground service reports IMPORTANCE_FOREGROUND_SERVICE and so does not count as in
        // front.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
