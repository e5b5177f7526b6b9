/*
 * Schedules local notifications through AlarmManager and keeps a JSON record of each one in the
 * default SharedPreferences under "notifications_cache". The context overload of sendNotification
 * first appends the record, then builds a broadcast to LocalNotificationReceiver carrying the same
 * settings as extras and sets a one-shot or repeating alarm. The context-free overload is the
 * entry point for Unity, supplying the application context of UnityPlayer.currentActivity. The
 * Service itself only logs when started and does not allow binding.
 */
package com.calsavan.features.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService extends Service
{
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("AndroidNative", "LocalNotificationService Started");

        // Keeps the default restart behaviour of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * An empty stored string starts a fresh array, but an unparseable one leaves the array null,
     * so nothing is appended or written and the stored string stays as it was.
     */
    private static void CacheNotification(Context context, String title, String message, int secondsDelay, int id, String iconName, String soundName, boolean vibration, boolean showIfAppForeground,
                                   boolean repeating, int repeatDelay, String largeIcon, String bigPicture, String color, int wakeLockTime)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String notificationsCacheString = sharedPreferences.getString("notifications_cache", "");

        JSONArray notificationsCache = null;
        if (!notificationsCacheString.isEmpty())
        {
            try
            {
                notificationsCache = new JSONArray(notificationsCacheString);
            }
            catch (JSONException e)
            {
                Log.w("AndroidNative", e.getMessage());
            }
        }
        else
        {
            notificationsCache = new JSONArray();
        }

        if (notificationsCache != null)
        {
            JSONObject notification = new JSONObject();

            try
            {
                notification.put("TITILE_KEY", title);
                notification.put("MESSAGE_KEY", message);
                notification.put("SECONDS_DELAY", secondsDelay);
                notification.put("ID_KEY", id);
                notification.put("ICON_NAME", iconName);
                notification.put("SOUND_NAME", soundName);
                notification.put("VIBRATION", vibration);
                notification.put("SHOW_IF_APP_FOREGROUND", showIfAppForeground);
                notification.put("REPEATING_KEY", repeating);
                notification.put("REPEAT_DELAY_KEY", repeatDelay);
                notification.put("LARGE_ICON", largeIcon);
                notification.put("BIG_PICTURE", bigPicture);
                notification.put("COLOR", color);
                notification.put("WAKE_LOCK_TIME", wakeLockTime);

                // Whole seconds since the epoch, so SCHEDULE_TIME plus SECONDS_DELAY gives the
                // alarm time set in sendNotification, e.g. 1,000,000 + 60 = 1,000,060.
                int currentTimeSeconds = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                Log.d("AndroidNative", "Current schedule time (in seconds): " + currentTimeSeconds);
                notification.put("SCHEDULE_TIME", currentTimeSeconds);

                // Entries are appended without checking ID_KEY, so scheduling the same id twice
                // leaves two records even though the alarm itself is replaced.
                notificationsCache.put(notification);
            }
            catch (JSONException e)
            {
                // A failed put happens before the append, so the array is written back without the
                // new entry.
                e.printStackTrace();
            }

            Log.d("AndroidNative", "Scheduled Local Notifications collection:\n" + notificationsCache.toString());

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("notifications_cache", notificationsCache.toString());
            // apply() writes in the background, so the alarm below is set without waiting for the
            // write to finish.
            editor.apply();
        }
    }

    public static void sendNotification(Context context, String title, String message, int secondsDelay, int id, String iconName, String soundName, boolean vibration, boolean showIfAppForeground,
                                 boolean repeating, int repeatDelay, String largeIcon, String bigPicture, String color, int wakeLockTime)
    {
        Log.d("AndroidNative", "LocalNotificationService - send notification");

        CacheNotification(context, title, message, secondsDelay, id, iconName, soundName, vibration, showIfAppForeground, repeating, repeatDelay,
                largeIcon, bigPicture, color, wakeLockTime);

        // An explicit intent to the receiver; its extras use the same keys as the cached record,
        // except SECONDS_DELAY and SCHEDULE_TIME, which exist only in the cache.
        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        notificationIntent.putExtra("TITILE_KEY", title);
        notificationIntent.putExtra("MESSAGE_KEY", message);
        notificationIntent.putExtra("ID_KEY", id);
        notificationIntent.putExtra("ICON_NAME", iconName);
        notificationIntent.putExtra("SOUND_NAME", soundName);
        notificationIntent.putExtra("VIBRATION", vibration);
        notificationIntent.putExtra("SHOW_IF_APP_FOREGROUND", showIfAppForeground);
        notificationIntent.putExtra("REPEATING_KEY", repeating);
        notificationIntent.putExtra("REPEAT_DELAY_KEY", repeatDelay);
        notificationIntent.putExtra("LARGE_ICON", largeIcon);
        notificationIntent.putExtra("BIG_PICTURE", bigPicture);
        notificationIntent.putExtra("COLOR", color);
        notificationIntent.putExtra("WAKE_LOCK_TIME", wakeLockTime);

        Calendar calendar = Calendar.getInstance();
        // Trigger time is now plus the delay, e.g. 30 gives 30 seconds after this call; zero or a
        // negative delay gives a time already past, which AlarmManager fires at once.
        calendar.add(Calendar.SECOND, secondsDelay);

        // The notification id doubles as the request code, so a new notification with the same id replaces the old alarm
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeating)
        {
            // repeatDelay is in seconds and is multiplied as a long, so values above about
            // 2,147,483 seconds do not overflow int when converted to milliseconds.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatDelay * 1000L, pendingIntent);
        }
        else
        {
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        Log.d("AndroidNative", "Local Notification was set with id: " + id);
    }

    public static void sendNotification(String title, String message, int secondsDelay, int id, String iconName, String soundName, boolean vibration, boolean showIfAppForeground,
                                 boolean repeating, int repeatDelay, String largeIcon, String bigPicture, String color, int wakeLockTime)
    {
        // Needs UnityPlayer.currentActivity to be non-null; the application context keeps the
        // preferences and PendingIntent independent of that activity's lifetime.
        LocalNotificationService.sendNotification(UnityPlayer.currentActivity.getApplicationContext(), title, message, secondsDelay, id, iconName, soundName, vibration, showIfAppForeground, repeating, repeatDelay,
                largeIcon, bigPicture, color, wakeLockTime);
    }
}
