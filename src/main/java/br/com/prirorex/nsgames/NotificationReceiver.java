/*
 * Checks the preference and the last-notification date, then opens the database and collects the
 * titles whose computed days to release are 0. It closes the database and sends one notification
 * listing them, and the stored date is updated only after a notification is sent.
 */
package br.com.prirorex.nsgames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fired by the alarm of NotificationHelper: at most once a day, notifies the stored games that are
 * released today.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Preferencias.carregar(context);
        // compareLongDates returning 0 is taken as the same day, so a second alarm on the day of a
        // notification does nothing.
        if (!Preferencias.getShowNotification(context)
                || Utils.compareLongDates(System.currentTimeMillis(), Preferencias.getLastNotification()) == 0)
            return;

        Database db = new Database(context);
        db.init(true);
        List<String> titles = new ArrayList<>();
        for (Game game : db.getGamesList()) {
            if (game.getDaysToUsRelease() == 0)
                titles.add(game.getTitle());
        }
        db.stop();

        // When nothing is released today, no date is stamped, so a later alarm that day checks
        // again.
        if (titles.size() > 0) {
            Utils.sendNotification(context, titles);
            Preferencias.setLastNotification();
        }
    }

}
