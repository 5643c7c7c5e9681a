/*
 * Drives MainActivity's search box, filter menu, sort menu and launch extras over a five-game
 * catalogue whose dates are offsets from today, so the expected orders hold whatever day the tests
 * run. setUp writes the catalogue file that the first start imports, and each test reads the
 * resulting order back from the adapter's rows through TestSupport.titles. Search narrows the list
 * while text is typed, filters combine with it, and choosing the current sort key again reverses
 * the order.
 */
package br.com.prirorex.nsgames;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

import static br.com.prirorex.nsgames.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterSortTest {

    /**
     * BETA starts with a lower-case letter, and the default order ALPHA, BETA, DELTA, ECHO, GAMMA
     * shows that titles sort ignoring case.
     */
    private static final String ALPHA = "Alpha Quest", BETA = "beta Racer", GAMMA = "Gamma Saga",
            DELTA = "Delta Force", ECHO = "Echo Kingdom";

    @Before
    public void setUp() throws Exception {
        newProcess();
        setPref("automaticUpdate", false);
        // Alpha was released about 400 days ago (2 GB, physical) and Beta 30 days ago (500 MB,
        // digital). Gamma comes out in 10 days (1.5 GB, physical), Delta only next year (3 GB,
        // digital), and Echo is TBD with no size (physical).
        catalogue(json(day(0), 99,
                game(1, ALPHA, day(-400), "2 GB", 1),
                game(2, BETA, day(-30), "500 MB", 0),
                game(3, GAMMA, day(10), "1.5 GB", 1),
                game(4, DELTA, String.valueOf(year() + 1), "3 GB", 0),
                game(5, ECHO, "TBD", "", 1)));
    }

    /**
     * Setting the text is enough to filter: the assertions that follow read the rows without
     * waiting.
     */
    private static void type(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_filtro)).setText(text);
    }

    @Test
    public void searchFiltersByTitleInAnyCaseAndCloseOrBackLeaves() {
        MainActivity activity = start();
        // Clicking the title opens the search box.
        activity.findViewById(R.id.tv_titulo).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_filtro).getVisibility());

        // "GAM" matches only Gamma Saga, ignoring case. "a" matches four titles, all but Echo
        // Kingdom, and "zzz" matches none. The count label goes from singular to plural to "No
        // games found".
        type(activity, "GAM");
        assertEquals(Arrays.asList(GAMMA), titles(activity));
        assertEquals("1 game", text(activity, R.id.tv_qtde_games));
        type(activity, "a");
        assertEquals(4, titles(activity).size());
        assertEquals("4 games", text(activity, R.id.tv_qtde_games));
        type(activity, "zzz");
        assertEquals(0, titles(activity).size());
        assertEquals("No games found", text(activity, R.id.tv_qtde_games));

        // Closing the search hides the box and brings back all five games.
        activity.findViewById(R.id.iv_fechar).performClick();
        waitLoaded(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.et_filtro).getVisibility());
        assertEquals(5, titles(activity).size());

        // The search menu item opens the box too, and back while searching closes the search and
        // clears its text instead of finishing.
        pick(activity, R.id.opt_menu_pesquisar);
        type(activity, "beta");
        activity.onBackPressed();
        waitLoaded(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_titulo).getVisibility());
        assertEquals("", text(activity, R.id.et_filtro));
        assertEquals(5, titles(activity).size());
    }

    @Test
    public void filterMenuShowsComingReleasesAndTogglesPhysicalMedia() {
        MainActivity activity = start();
        // Upcoming releases keep Delta, Echo and Gamma, in title order, and drop the two past
        // ones. Adding physical media then removes Delta, which is digital.
        pick(activity, R.id.opt_menu_filtrar, R.id.opt_menu_proximos_lancamentos);
        assertEquals(Arrays.asList(DELTA, ECHO, GAMMA), titles(activity));

        pick(activity, R.id.opt_menu_filtrar, R.id.opt_menu_midia_fisica);
        assertEquals(Arrays.asList(ECHO, GAMMA), titles(activity));

        // Reopening the filter menu must show both filters checked.
        activity.carregaMenuFiltros(activity.findViewById(R.id.iv_menu));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.opt_menu_proximos_lancamentos).isChecked());
        assertTrue(popup.getMenu().findItem(R.id.opt_menu_midia_fisica).isChecked());

        // "All" resets only the release filter; physical media stays on, so picking it again
        // switches it off and all five games return.
        pick(activity, R.id.opt_menu_filtrar, R.id.opt_menu_todos);
        pick(activity, R.id.opt_menu_filtrar, R.id.opt_menu_midia_fisica);
        assertEquals(Arrays.asList(ALPHA, BETA, DELTA, ECHO, GAMMA), titles(activity));
    }

    @Test
    public void sortMenuOrdersByEachKeyAndTheSameKeyAgainReverses() {
        MainActivity activity = start();
        assertEquals(Arrays.asList(ALPHA, BETA, DELTA, ECHO, GAMMA), titles(activity));
        // Choosing the current key, title, again reverses the order; choosing it once more
        // restores ascending before the date sort is tested.
        pick(activity, R.id.opt_menu_ordenar, R.id.opt_menu_titulo);
        assertEquals(Arrays.asList(GAMMA, ECHO, DELTA, BETA, ALPHA), titles(activity));
        pick(activity, R.id.opt_menu_ordenar, R.id.opt_menu_titulo);
        pick(activity, R.id.opt_menu_ordenar, R.id.opt_menu_data);
        // By date, past releases come first, then Gamma in 10 days, then Delta's year-only date,
        // then Echo's TBD last.
        assertEquals(Arrays.asList(ALPHA, BETA, GAMMA, DELTA, ECHO), titles(activity));
        pick(activity, R.id.opt_menu_ordenar, R.id.opt_menu_tamanho);
        // By size, Echo's missing size counts as 0 bytes and goes first, then 500 MB, 1.5 GB, 2 GB
        // and 3 GB; choosing size again reverses this.
        assertEquals(Arrays.asList(ECHO, BETA, GAMMA, ALPHA, DELTA), titles(activity));
        pick(activity, R.id.opt_menu_ordenar, R.id.opt_menu_tamanho);
        assertEquals(Arrays.asList(DELTA, ALPHA, GAMMA, BETA, ECHO), titles(activity));

        Database db = new Database(activity);
        db.init(true);
        db.updateGamePrices(1, 100f, 0f, 0, "");
        db.updateGamePrices(3, 10f, 0f, 0, "");
        db.updateGamePrices(4, 20f, 0f, 0, "");
        db.stop();
        // The prices were written straight to the database, so the data is reloaded; after sorting
        // by price, the three priced games lead from 100 to 20 to 10.
        activity.reiniciaDados(false);
        waitLoaded(activity);
        pick(activity, R.id.opt_menu_ordenar, R.id.opt_menu_preco);
        assertEquals(Arrays.asList(ALPHA, DELTA, GAMMA), titles(activity).subList(0, 3));
    }

    @Test
    public void launchExtrasSetTheListAndRotationKeepsSearchFilterAndSort() {
        // The extras ask for upcoming releases sorted by date ascending: Gamma, Delta, Echo.
        Intent intent = new Intent(context(), MainActivity.class)
                .putExtra("FILTER", "lancamentos").putExtra("SORT", "data").putExtra("SORT_DIRECTION", "asc");
        ActivityController<MainActivity> controller = start(intent);
        assertEquals(Arrays.asList(GAMMA, DELTA, ECHO), titles(controller.get()));

        // Picking date again turns the order descending, and searching "a" then drops Echo,
        // leaving Delta before Gamma.
        pick(controller.get(), R.id.opt_menu_ordenar, R.id.opt_menu_data);
        controller.get().findViewById(R.id.tv_titulo).performClick();
        type(controller.get(), "a");
        assertEquals(Arrays.asList(DELTA, GAMMA), titles(controller.get()));

        // recreate() stands for a rotation: the open search box, its text, the filter and the
        // descending sort must all survive it.
        controller.recreate();
        waitLoaded(controller.get());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.et_filtro).getVisibility());
        assertEquals("a", text(controller.get(), R.id.et_filtro));
        assertEquals(Arrays.asList(DELTA, GAMMA), titles(controller.get()));
    }
}
