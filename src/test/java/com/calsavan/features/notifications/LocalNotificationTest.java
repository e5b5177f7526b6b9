/*
 * Robolectric tests of the local notification round trip.
 * LocalNotificationService.sendNotification records each entry as JSON in the default shared
 * preferences under notifications_cache and sets an AlarmManager alarm. Firing that alarm makes
 * LocalNotificationReceiver post the notification. Each test sets up MainActivity first, and the
 * helpers send, alarms and fire stand for those three steps, read through Robolectric's shadows.
 */
package com.calsavan.features.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galnolio.hunters.MainActivity;
import com.galnolio.hunters.resources.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private Context context;
    private SharedPreferences preferences;

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the id, the delay in seconds, the foreground flag, the repeat flag and the repeat delay
     * in seconds vary; id 1 gives "Title 1" and "Text 1", and the empty icon name leads the
     * receiver to the app icon.
     */
    private static void send(int id, int secondsDelay, boolean showIfAppForeground, boolean repeating, int repeatDelay) {
        LocalNotificationService.sendNotification("Title " + id, "Text " + id, secondsDelay, id, "", "", true, showIfAppForeground,
                repeating, repeatDelay, "", "", "#FF0000", 0);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Notification fire(ScheduledAlarm alarm, int id) {
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // A fired alarm delivers its broadcast through the main looper, so the looper must be
        // idled before the receiver has run; getNotification then gives null if nothing was posted
        // for that id.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void sendCachesSchedulesAndTheAlarmPostsTheNotification() throws Exception {
        long now = Calendar.getInstance().getTimeInMillis();
        send(1, 60, true, false, 0);
        send(2, 120, true, true, 3600);

        JSONArray cache = new JSONArray(preferences.getString("notifications_cache", ""));
        assertEquals(2, cache.length());
        for (int i = 0; i < 2; i++) {
            assertEquals(i + 1, cache.getJSONObject(i).getInt("ID_KEY"));
            // SCHEDULE_TIME holds the second at which the entry was sent, not when it fires, so
            // both entries match now/1000 within 5.
            assertEquals(now / 1000, cache.getJSONObject(i).getLong("SCHEDULE_TIME"), 5);
        }

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        assertEquals(now + 60_000, alarms.get(0).getTriggerAtMs(), 5000);
        assertEquals(0, alarms.get(0).getIntervalMs());
        assertEquals(now + 120_000, alarms.get(1).getTriggerAtMs(), 5000);
        // repeatDelay is in seconds: 3600 becomes an interval of 3,600,000 ms, while a one-shot
        // alarm has interval 0.
        assertEquals(3_600_000, alarms.get(1).getIntervalMs());

        Notification notification = fire(alarms.get(0), 1);
        assertNotNull(notification);
        assertEquals("Title 1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text 1", notification.extras.getString(Notification.EXTRA_TEXT));
        // ICON_NAME was empty, so getResourceId gave 0 and the receiver fell back to
        // R.mipmap.app_icon.
        assertEquals(R.mipmap.app_icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void aCacheThatFailsToParseIsLeftAsItWas() {
        preferences.edit().putString("notifications_cache", "not a list").commit();
        send(3, 10, true, false, 0);

        // An unparsable cache is neither replaced nor extended, yet the alarm is still set.
        assertEquals("not a list", preferences.getString("notifications_cache", ""));
        assertEquals(1, alarms().size());
    }

    @Test
    public void nothingIsPostedInTheForegroundWhenNotWanted() {
        send(4, 10, false, false, 0);

        // With MainActivity set up, the process counts as in front, so the receiver returns before
        // notify.
        assertNull(fire(alarms().get(0), 4));
    }

    @Test
    public void theServiceStartsAsAService() {
        Intent intent = new Intent(context, LocalNotificationService.class);
        // resolveService finds it only if the manifest declares the service.
        assertNotNull(context.getPackageManager().resolveService(intent, 0));

        LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, intent).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));
    }
}
