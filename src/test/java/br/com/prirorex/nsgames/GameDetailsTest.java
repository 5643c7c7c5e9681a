/*
 * Robolectric tests of the detail dialog opened by tapping a row and of the status marks set by a
 * long press. Each test starts from a fresh process with the automaticUpdate preference off. The
 * activity is restarted in a new process to prove that what it shows was read back from SQLite and
 * not kept in memory.
 */
package br.com.prirorex.nsgames;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static br.com.prirorex.nsgames.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest {

    private static final String ZELDA = "The Legend of Zelda: Breath of the Wild", CELESTE = "Celeste",
            MARIO = "Super Mario Odyssey";

    @Before
    public void setUp() throws Exception {
        newProcess();
        setPref("automaticUpdate", false);
    }

    @Test
    public void tappingAGameShowsItsDetailsAndWebsiteOpensItsUrl() throws Exception {
        // The first start creates the database. Prices are then written straight into it, and the
        // app is restarted so that the list reads them back.
        start();
        Database db = new Database(context());
        db.init(true);
        // Id 1 is the game whose dialog below shows Zelda's title; 59.99 and 41.99 appear as
        // "U$59.99" and "U$41.99".
        db.updateGamePrices(1, 59.99f, 41.99f, 30, "Mexico");
        db.stop();
        newProcess();
        MainActivity activity = start();

        row(activity, ZELDA).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ZELDA, textOf(dialog, R.id.tv_title));
        assertEquals("1 player", textOf(dialog, R.id.tv_players));
        assertEquals("U$59.99", textOf(dialog, R.id.tv_price));
        // A stored best-price store makes its row visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_priceBestEshop).getVisibility());
        assertEquals("U$41.99", textOf(dialog, R.id.tv_priceBest));
        assertEquals("Mexico", textOf(dialog, R.id.tv_priceBestEshop));

        dialog.findViewById(R.id.bt_website).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.nintendo.com/games/detail/zelda-breath-of-the-wild", intent.getDataString());

        // Celeste was never priced, so the price text falls back to the not-available message and
        // the best-price row is hidden.
        row(activity, CELESTE).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("eShop price not available", textOf(dialog, R.id.tv_price));
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_priceBestEshop).getVisibility());
    }

    private static String textOf(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Long-pressing opens the status list. The item index given becomes the stored status: 1 for
     * have, 2 for want and 0 for none.
     */
    private static void mark(MainActivity activity, String title, int option) {
        row(activity, title).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, option, option);
        idle();
    }

    /**
     * Returns the bar's colour when the bar is visible and 0 when it is hidden, so 0 means no
     * status.
     */
    private static int bar(MainActivity activity, String title) {
        View bar = row(activity, title).findViewById(R.id.v_hasGame);
        return bar.getVisibility() == View.VISIBLE ? ((ColorDrawable) bar.getBackground()).getColor() : 0;
    }

    @Test
    public void markingAGameShowsItsBarKeepsItAfterRestartAndFeedsTheFilters() throws Exception {
        MainActivity activity = start();
        int have = Utils.getColor(activity, R.color.fundo_cabecalho);
        int want = Utils.getColor(activity, R.color.fundo_game_desejo);
        mark(activity, ZELDA, 1);
        mark(activity, MARIO, 2);
        mark(activity, CELESTE, 1);
        // Marking Celeste and then clearing it must leave no bar.
        mark(activity, CELESTE, 0);
        assertEquals(have, bar(activity, ZELDA));
        assertEquals(want, bar(activity, MARIO));
        assertEquals(0, bar(activity, CELESTE));

        newProcess();
        activity = start();
        assertEquals(have, bar(activity, ZELDA));
        assertEquals(want, bar(activity, MARIO));
        // Each filter menu item lists only the game with the matching restored status: Zelda for
        // have, Mario for want.
        pick(activity, R.id.opt_menu_filtrar, R.id.opt_menu_meus_jogos);
        assertEquals(Arrays.asList(ZELDA), titles(activity));
        pick(activity, R.id.opt_menu_filtrar, R.id.opt_menu_meus_desejos);
        assertEquals(Arrays.asList(MARIO), titles(activity));
    }
}
