/*
 * Robolectric tests of the main game list, run with the automaticUpdate preference off. The first
 * test follows a first start, on which the database is prepared in the background, and then a
 * second start that reads the same list straight from SQLite. The second test checks the release
 * countdown and that a row view reused for another game is fully rebound.
 */
package br.com.prirorex.nsgames;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static br.com.prirorex.nsgames.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        setPref("automaticUpdate", false);
    }

    @Test
    public void firstStartPreparesDatabaseFromBundledCatalogueThenReadsSqlite() throws Exception {
        // Background tasks are collected instead of run, so the activity can be checked while the
        // preparing-database message is still shown.
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_preparing_database).getVisibility());
        // The normal executor is restored before the held tasks run, so any task they start runs
        // as usual.
        ShadowPausedAsyncTask.reset();
        for (Runnable task : pending) task.run();
        waitLoaded(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_preparing_database).getVisibility());

        List<String> titles = titles(activity);
        // The bundled catalogue holds 13 games, listed by title, so Celeste comes first.
        assertEquals(13, titles.size());
        assertEquals("Celeste", titles.get(0));
        assertEquals("13 games", text(activity, R.id.tv_qtde_games));
        assertEquals("Updated on " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                text(activity, R.id.tv_versao_json));

        View zelda = rowViews(activity).get(titles.indexOf("The Legend of Zelda: Breath of the Wild"));
        assertEquals("03/03/2017", text(zelda, R.id.tv_release));
        assertEquals("13.4 GB", text(zelda, R.id.tv_size));
        assertEquals("Physical / digital", text(zelda, R.id.tv_mediaType));
        View tbd = rowViews(activity).get(titles.indexOf("Sky Kingdom Chronicles"));
        assertEquals("TBD", text(tbd, R.id.tv_release));
        // The TBD game's row shows no price.
        assertEquals(View.GONE, tbd.findViewById(R.id.tv_price).getVisibility());

        newProcess();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the database already in place, the second start skips the preparing message and
        // lists the same titles.
        assertEquals(View.GONE, second.findViewById(R.id.tv_preparing_database).getVisibility());
        waitLoaded(second);
        assertEquals(titles, titles(second));
    }

    @Test
    public void comingGamesShowTheCountdownAndARecycledRowShowsTheSizeAgain() throws Exception {
        // Dates relative to today give countdowns of Today, 1 day and 5 days; the past-dated D
        // Sized gets no countdown.
        catalogue(json(day(0), 99, game(1, "A Today", day(0), "1 GB", 1), game(2, "B Tomorrow", day(1), "1 GB", 1),
                game(3, "C Later", day(5), "1 GB", 1), game(4, "D Sized", day(-5), "2 GB", 0)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitLoaded(activity);
        List<View> rows = rowViews(activity);
        assertEquals("Today", text(rows.get(0), R.id.tv_daysToRelease));
        assertEquals("1 day", text(rows.get(1), R.id.tv_daysToRelease));
        assertEquals("5 days", text(rows.get(2), R.id.tv_daysToRelease));
        // C Later, still to come, hides its size.
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.ll_size).getVisibility());

        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // One holder is bound first to C Later and then to D Sized. It must drop the countdown and
        // show the size again, so each bind has to reset what the previous bind hid.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, 2);
        rv.getAdapter().bindViewHolder(holder, 3);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ll_daysToRelease).getVisibility());
        assertTrue(shown(holder.itemView, R.id.tv_size));
        assertEquals("2 GB", text(holder.itemView, R.id.tv_size));
    }
}
