/*
 * Helpers shared by the tests: resetting static state as a new process would, writing preferences
 * and a catalogue file, building catalogue JSON, opening menus, starting MainActivity, and waiting
 * for and reading the rows of its list. Any helper that touches the list runs the main looper
 * through waitLoaded, because loading ends only when the progress bar is gone.
 */
package br.com.prirorex.nsgames;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a new process (static caches cleared), starting MainActivity and waiting for its
 * list, and reading the rows it shows.
 */
class TestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the static caches as a new process would; SQLite and the preferences stay. */
    static void newProcess() throws Exception {
        // Robolectric does not reset static fields between tests, so the cached lists, the banner
        // flag, the loaded preferences and the first-start flag are put back here before each
        // test.
        LoadDataTask.FULL_LIST = null;
        LoadDataTask.INFO_LIST = null;
        LoadDataTask.YEAR_LIST = null;
        Admob.BANNER_VISIBLE = false;
        setStatic(Preferencias.class, "prefs", null);
        setStatic(MainActivity.class, "FIRST_TIME", true);
    }

    /**
     * Goes through reflection so that private fields can be set too; a renamed field makes
     * getDeclaredField throw.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Only Boolean and String values are stored, and anything else fails the String cast. commit()
     * writes at once, so the next read sees the value.
     */
    static void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context()).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, (String) value);
        e.commit();
    }

    /** Writes the catalogue that the first start prepares the database from. */
    static void catalogue(String json) throws Exception {
        // Replaces any earlier database.json in the app's private files, encoded as UTF-8.
        FileOutputStream out = context().openFileOutput("database.json", Context.MODE_PRIVATE);
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Builds one game entry by plain string joining, with an empty image, players "2" and slug "g"
     * followed by the id; titles are not escaped.
     */
    static String game(int id, String title, String release, String size, int physical) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"url\":\"https://example.org/" + id
                + "\",\"release\":\"" + release + "\",\"image\":\"\",\"size\":\"" + size
                + "\",\"physical\":" + physical + ",\"players\":\"2\",\"slug\":\"g" + id + "\"}";
    }

    /**
     * With no games, the list is empty: "[]".
     */
    static String json(String updatedOn, int revision, String... games) {
        return "{\"updated_on\":\"" + updatedOn + "\",\"revision\":" + revision + ",\"list\":["
                + String.join(",", games) + "]}";
    }

    /** A date in the catalogue's format, offset days from today. */
    static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        // An offset of -1 gives yesterday, for example; Locale.US keeps the digits plain whatever
        // the default locale is.
        return new SimpleDateFormat(Utils.MASCARA_DATA_PT, Locale.US).format(cal.getTime());
    }

    static int year() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Opens the main menu and picks each item in turn (a submenu's item after its entry). */
    static void pick(MainActivity activity, int... ids) {
        // Clicking iv_menu opens the main popup. Each id is then looked up in the latest popup, so
        // an id that opens a submenu is followed by the id of an item in it.
        activity.findViewById(R.id.iv_menu).performClick();
        for (int id : ids) {
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        }
        waitLoaded(activity);
    }

    static ActivityController<MainActivity> start(Intent intent) {
        // setup() takes the activity through create, start and resume, and then the list must
        // finish loading.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitLoaded(c.get());
        return c;
    }

    static MainActivity start() {
        return start(new Intent(context(), MainActivity.class)).get();
    }

    static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the list's progress bar is gone. */
    static void waitLoaded(MainActivity activity) {
        // Tries up to 500 times, idling the looper and then sleeping 10 ms so background loading
        // can post its result, which is about 5 seconds of real time before failing with "list not
        // loaded".
        View progress = activity.findViewById(R.id.progressBar);
        for (int i = 0; i < 500; i++) {
            idle();
            if (progress.getVisibility() == View.GONE) return;
            sleep(10);
        }
        throw new AssertionError("list not loaded");
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The views of every row the list holds, bound by its adapter. */
    static List<View> rowViews(MainActivity activity) {
        // Builds and binds a new holder for every position instead of reading the children on
        // screen, so rows that would be scrolled away are included; with no adapter the list is
        // empty.
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static View row(MainActivity activity, String title) {
        // If no row has the title, indexOf gives -1 and get throws.
        return rowViews(activity).get(titles(activity).indexOf(title));
    }

    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rowViews(activity)) titles.add(text(row, R.id.tv_title));
        return titles;
    }

    /** Whether the view and every parent up to root are visible. */
    static boolean shown(View root, int id) {
        // Walks from the found view up through its parents and stops at root, so root's own
        // visibility is not checked.
        for (View v = root.findViewById(id); v != root; v = (View) v.getParent())
            if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    static String text(View parent, int id) {
        // Both text overloads assume the id names a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
