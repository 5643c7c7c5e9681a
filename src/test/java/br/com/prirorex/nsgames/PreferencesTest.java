/*
 * Exercises the settings flow of MainActivity under Robolectric: preferences written while the
 * preferences screen is open must show in the list once the activity stops, restarts and resumes.
 * Other tests cover the notifications switch, which must schedule and then clear an alarm, the
 * back key, which asks for confirmation only when showDialogOnBack is on, and the about dialog.
 * Each test starts from newProcess with automaticUpdate off, so no download changes the list while
 * it runs.
 */
package br.com.prirorex.nsgames;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static br.com.prirorex.nsgames.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        setPref("automaticUpdate", false);
    }

    /**
     * Finds the row by its title through TestSupport.row and reads one of its text views; if no
     * row has that title, indexOf gives -1 and the lookup throws.
     */
    private static String mario(MainActivity activity, int id) {
        return text(row(activity, "Super Mario Odyssey"), id);
    }

    @Test
    public void changedPreferencesShowOnTheListWhenComingBack() {
        ActivityController<MainActivity> controller = start(new Intent(context(), MainActivity.class));
        MainActivity activity = controller.get();
        Database db = new Database(activity);
        db.init(true);
        // Gives game 2 a price of 10 so the currency change has something to show; with the dollar
        // value of 5 set below, 10 × 5 is expected as "R$50.00".
        db.updateGamePrices(2, 10f, 0f, 0, "");
        db.stop();
        assertEquals("27/10/2017", mario(activity, R.id.tv_release));

        pick(activity, R.id.opt_menu_preferencias);
        // The menu item only has to start PreferencesActivity; the test never runs that screen and
        // writes the preferences itself instead.
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        setPref("language", "pt");
        setPref("dateFormat", "MM/dd/yyyy");
        setPref("priceFormat", "R$");
        // Written directly because setPref stores only Boolean or String values, and dolarValue is
        // a float.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("dolarValue", 5f).commit();
        // The whole pause, stop, restart, start, resume cycle is the return from the preferences
        // screen, and it is what makes MainActivity reload with the new settings.
        controller.pause().stop().restart().start().resume();
        waitLoaded(activity);

        // The count label follows the language: "jogos" under pt, "games" under en.
        assertEquals("13 jogos", text(activity, R.id.tv_qtde_games));
        assertEquals("10/27/2017", mario(activity, R.id.tv_release));
        assertEquals("R$50.00", mario(activity, R.id.tv_price));

        pick(activity, R.id.opt_menu_preferencias);
        setPref("language", "en");
        controller.pause().stop().restart().start().resume();
        waitLoaded(activity);
        assertEquals("13 games", text(activity, R.id.tv_qtde_games));
    }

    @Test
    public void notificationsSwitchStartsAndCancelsTheAlarm() {
        // setup() takes the activity to resumed, so the preference and its change listener exist
        // before they are looked up.
        PreferenceActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference notifications = screen.findPreference("showNotifications");
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);

        // Calls the change listener directly with the new value instead of clicking; true must
        // leave a scheduled alarm, and false must leave none.
        notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, true);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, false);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void backAsksBeforeClosingOnlyWhenConfirmOnExitIsOn() {
        // Without showDialogOnBack set, back finishes the activity at once.
        MainActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        setPref("showDialogOnBack", true);
        // A new activity is started so the changed preference is read.
        activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must close the dialog and keep the activity; idle() runs the work
        // the click posts to the main looper.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // A second back opens a new dialog, so the latest one is fetched again before its positive
        // button is clicked.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionName() {
        MainActivity activity = start();
        pick(activity, R.id.opt_menu_sobre);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's version text is expected to be the app's version name, "1.0".
        assertEquals("1.0", ((TextView) dialog.findViewById(R.id.tv_versao)).getText().toString());
    }
}
