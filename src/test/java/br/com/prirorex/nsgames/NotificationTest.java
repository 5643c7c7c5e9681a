/*
 * Robolectric tests of the daily release notification. releasedToday writes games straight into
 * the database, and fire calls NotificationReceiver.onReceive directly, so the tests never wait
 * for the alarm. The notification is read back under id 1.
 */
package br.com.prirorex.nsgames;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static br.com.prirorex.nsgames.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        newProcess();
        notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void releasedToday(String... titles) {
        Database db = new Database(context());
        db.init(true);
        int id = 100;
        // Old Game, three days past, must not be listed. The titles get ids from 101, and because
        // id is already increased when the slug is built, their slugs start at g102.
        db.insertOrUpdateGame(new Game(id++, "Old Game", "", "", "1 GB", day(-3), true, "1", "old"));
        for (String title : titles)
            db.insertOrUpdateGame(new Game(id++, title, "", "", "1 GB", day(0), true, "1", "g" + id));
        db.stop();
    }

    private static void fire() {
        new NotificationReceiver().onReceive(context(), new Intent(context(), NotificationReceiver.class));
    }

    private List<CharSequence> lines() {
        Notification n = shadowOf(notifications).getNotification(1);
        return Arrays.asList(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void firstOpenSchedulesTheAlarmAndTheReceiverNotifiesTodaysReleases() {
        setPref("automaticUpdate", false);
        start();
        // The first start schedules the alarm.
        assertNotNull(shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        releasedToday("Game One", "Game Two");
        fire();
        assertEquals(1, shadowOf(notifications).size());
        // The text lines start with a header line, followed by one line per title.
        assertEquals("[Released today:, - Game One, - Game Two]", lines().toString());

        Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // These extras make a tap open the list filtered to releases and sorted by date in
        // ascending order.
        assertEquals("lancamentos", tap.getStringExtra("FILTER"));
        assertEquals("data", tap.getStringExtra("SORT"));
        assertEquals("asc", tap.getStringExtra("SORT_DIRECTION"));
    }

    @Test
    public void theReceiverNotifiesOnceADayAndOnlyWhenNotificationsAreOn() {
        setPref("showNotifications", false);
        releasedToday("A1", "A2", "A3", "A4", "A5", "A6");
        fire();
        assertEquals(0, shadowOf(notifications).size());

        setPref("showNotifications", true);
        fire();
        // Six titles show as the first three followed by "and 3 more".
        assertEquals("[Released today:, - A1, - A2, - A3, and 3 more]", lines().toString());

        notifications.cancelAll();
        // After a notification on the same day, the receiver sends nothing, even though the
        // earlier one was dismissed.
        fire();
        assertEquals(0, shadowOf(notifications).size());
    }
}
