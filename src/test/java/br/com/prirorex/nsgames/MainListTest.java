package br.com.prirorex.nsgames;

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
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_preparing_database).getVisibility());
        ShadowPausedAsyncTask.reset();
        for (Runnable task : pending) task.run();
        waitLoaded(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_preparing_database).getVisibility());

        List<String> titles = titles(activity);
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
        assertEquals(View.GONE, tbd.findViewById(R.id.tv_price).getVisibility());

        newProcess();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.tv_preparing_database).getVisibility());
        waitLoaded(second);
        assertEquals(titles, titles(second));
    }
}
