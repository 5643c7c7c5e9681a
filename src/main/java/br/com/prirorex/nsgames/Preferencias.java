/*
 * Wraps the app's default SharedPreferences behind static getters and setters for timestamps, user
 * options, a currency rate, one-time flags and an ad counter. The preferences object is cached in
 * a static field. Getters that take a Context load it on demand. Methods without a Context return
 * defaults or do nothing until carregar has run. Writes use apply, so they are queued rather than
 * committed before the method returns.
 */
package br.com.prirorex.nsgames;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class Preferencias {
    /**
     * Shared cache set by carregar; null until the first load.
     */
    private static SharedPreferences prefs;

    private static final String LAST_UPDATE = "lastUpdate";
    private static final String LAST_NOTIFICATION= "lastNotification";
    private static final String AUTOMATIC_UPDATE = "automaticUpdate";
    private static final String SHOW_NOTIFICATIONS = "showNotifications";
    private static final String LANGUAGE = "language";
    private static final String PRICE_FORMAT = "priceFormat";
    private static final String DATE_FORMAT = "dateFormat";
    private static final String DOLAR_VALUE = "dolarValue";
    private static final String REVIEW_APP = "reviewApp";
    private static final String SHOW_DIALOG_ON_BACK = "showDialogOnBack";
    private static final String PREPARE_DATABASE = "prepareDatabase";
    private static final String REMOVE_ADS_DIALOG = "removeAdsDialog";
    private static final String ADMOB_COUNTER = "admobCounter";

    /**
     * Only the first call with prefs null fetches the default preferences; later calls keep that
     * instance whatever Context is passed.
     */
    static void carregar(Context context) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static long getLastUpdate() {
        return getDate(LAST_UPDATE);
    }

    static long getLastNotification() {
        return getDate(LAST_NOTIFICATION);
    }

    /**
     * Counts calls while purchase is false and returns true on every tenth. Starting from 0, calls
     * one to nine store 1 to 9 and return false. The tenth reaches 10, stores 0 and returns true.
     * With purchase true the counter is reset to 0 and false is returned. If preferences are not
     * loaded, nothing is stored and false is returned.
     */
    static boolean getAdmobChecker(boolean purchase) {
        boolean add = false;
        int counter = 0;

        if (prefs != null) {
            if (!purchase) {
                counter = prefs.getInt(ADMOB_COUNTER, 0);
                counter++;
                if (counter >= 10) {
                    counter = 0;
                    add = true;
                }
                prefs.edit().putInt(ADMOB_COUNTER, counter).apply();
            }
            else
                prefs.edit().putInt(ADMOB_COUNTER, counter).apply();
        }

        return add;
    }

    /**
     * Returns 0 both for a key never written and when preferences are not loaded, so callers
     * cannot tell these apart.
     */
    private static long getDate(String key) {
        long date = 0;

        if (prefs != null)
            date = prefs.getLong(key, 0);

        return date;
    }

    /**
     * Loads preferences if needed and defaults to true, so automatic updates are on until the user
     * turns them off.
     */
    static boolean getAutomaticUpdate(Context context) {
        if (prefs == null)
            carregar(context);

        return prefs.getBoolean(AUTOMATIC_UPDATE, true);
    }

    static boolean getShowNotification(Context context) {
        if (prefs == null)
            carregar(context);

        return prefs.getBoolean(SHOW_NOTIFICATIONS, true);
    }

    static String getLanguage(Context context) {
        if (prefs == null)
            carregar(context);

        // The fallback comes from a string resource, so the default follows the resource
        // configuration of the given Context.
        return prefs.getString(LANGUAGE, context.getString(R.string.languageDefaultValue));
    }

    static String getDateFormat(Context context) {
        if (prefs == null)
            carregar(context);

        return prefs.getString(DATE_FORMAT, context.getString(R.string.dateDefaultValue));
    }

    static String getPriceFormat(Context context) {
        if (prefs == null)
            carregar(context);

        return prefs.getString(PRICE_FORMAT, context.getString(R.string.priceDefaultValue));
    }

    static void setLastUpdate() {
        setDate(LAST_UPDATE);
    }

    static void setLastNotification() {
        setDate(LAST_NOTIFICATION);
    }

    /**
     * Stores the current time in epoch milliseconds; does nothing if carregar has not run.
     */
    private static void setDate(String key) {
        if (prefs != null) {
            prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }

    static float getDolarValue(Context context) {
        if (prefs == null)
            carregar(context);

        // 0 means no rate is stored; getPriceString treats a non-positive rate as absent and falls
        // back to dollars.
        return prefs.getFloat(DOLAR_VALUE, 0f);
    }

    static void setDolarValue(float value) {
        if (prefs != null)
            prefs.edit().putFloat(DOLAR_VALUE, value).apply();
    }

    static boolean getReviewApp(Context context) {
        if (prefs == null)
            carregar(context);

        return prefs.getBoolean(REVIEW_APP, false);
    }

    /**
     * One-way flag: this class has no method that sets it back to false.
     */
    static void setReviewApp() {
        if (prefs != null)
            prefs.edit().putBoolean(REVIEW_APP, true).apply();
    }

    static boolean getRemoveAdsDialog(Context context) {
        if (prefs == null)
            carregar(context);

        return prefs.getBoolean(REMOVE_ADS_DIALOG, false);
    }

    static void setRemoveAdsDialog() {
        if (prefs != null)
            prefs.edit().putBoolean(REMOVE_ADS_DIALOG, true).apply();
    }

    static boolean getShowDialogOnBack(Context context) {
        if (prefs == null)
            carregar(context);

        return prefs.getBoolean(SHOW_DIALOG_ON_BACK, false);
    }

    static boolean getPrepareDatabase(Context context) {
        if (prefs == null)
            carregar(context);

        return prefs.getBoolean(PREPARE_DATABASE, false);
    }

    static void setPrepareDatabase() {
        if (prefs != null)
            prefs.edit().putBoolean(PREPARE_DATABASE, true).apply();
    }
}
