package br.com.prirorex.nsgames;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static br.com.prirorex.nsgames.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The automatic update against a server on this machine that serves a folder like the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Set only by serve; tearDown stops it so the port is free for the next test.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
        setPref("automaticUpdate", false);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** Serves stubs/update-server, with database.json taken from the given file. */
    private void serve(final File database) throws Exception {
        // The port comes from the URL the app downloads from; the server listens on loopback only.
        int port = URI.create(context().getString(R.string.url_database)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any other request path is appended to the folder name, relative to the working
            // directory.
            File file = path.equals("/database.json") ? database : new File("stubs/update-server" + path);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file answers 404; a length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Copies and clears the queue before running it, so tasks queued meanwhile wait for the next
     * call; idle() then runs what the tasks posted to the main looper.
     */
    private static void runPending(List<Runnable> pending) {
        List<Runnable> now = new ArrayList<>(pending);
        pending.clear();
        for (Runnable task : now) task.run();
        idle();
    }

    @Test
    public void newerCatalogueAndPricesAreAppliedKeepingTheMarks() throws Exception {
        // The first start imports the packaged catalogue into SQLite. Game 2 is then marked, and
        // newProcess makes the next start behave like a new process while the database keeps the
        // mark.
        start();
        Database db = new Database(context());
        db.init(true);
        db.updateGameStatus(2, 1);
        db.stop();
        newProcess();
        setPref("automaticUpdate", true);
        serve(new File("stubs/update-server/database.json"));

        List<Runnable> pending = new ArrayList<>();
        // AsyncTasks are collected instead of run. The first round runs the tasks queued at start
        // and leaves the update indicator visible; after reset, the second round finishes the
        // update.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runPending(pending);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_updating).getVisibility());
        ShadowPausedAsyncTask.reset();
        runPending(pending);
        waitLoaded(activity);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb_updating).getVisibility());
        assertTrue(ShadowToast.showedToast("Data updated"));

        List<String> titles = titles(activity);
        // Fourteen games means the update added games to the 13 of the packaged catalogue.
        assertEquals(14, titles.size());
        assertTrue(titles.contains("Harbor Lights"));
        assertTrue(titles.contains("Pixel Parade Deluxe"));
        assertEquals(View.VISIBLE, row(activity, "Super Mario Odyssey").findViewById(R.id.v_hasGame).getVisibility());
        assertEquals("U$59.99", text(row(activity, "Super Mario Odyssey"), R.id.tv_price));
        // A discounted price shows with its percentage.
        assertEquals("U$41.99 (-30%)", text(row(activity, "The Legend of Zelda: Breath of the Wild"), R.id.tv_price));

        pick(activity, R.id.opt_menu_ordenar, R.id.opt_menu_preco);
        assertEquals(Arrays.asList("Stardew Valley", "Celeste", "Harbor Lights", "Overcooked! 2"),
                titles(activity).subList(6, 10));

        setPref("priceFormat", "R$");
        activity.reiniciaDados(false);
        waitLoaded(activity);
        // 59.99 × 5.2 = 311.948, shown as R$311.95.
        assertEquals("R$311.95", text(row(activity, "Super Mario Odyssey"), R.id.tv_price));
    }

    /**
     * Waits for the list, then for the update indicator to disappear (up to 300 rounds), then for
     * the list again in case the update reloaded it.
     */
    private static void waitUpdate(MainActivity activity) {
        waitLoaded(activity);
        for (int i = 0; i < 300 && activity.findViewById(R.id.pb_updating).getVisibility() == View.VISIBLE; i++) {
            idle();
            sleep(10);
        }
        waitLoaded(activity);
    }

    @Test
    public void aCatalogueThatIsNotNewerOrAServerThatIsDownLeavesTheList() throws Exception {
        setPref("automaticUpdate", true);
        // The packaged catalogue is served back unchanged, so it is not newer and must be refused.
        serve(new File("src/main/res/raw/base.json"));
        MainActivity activity = start();
        waitUpdate(activity);
        assertFalse(ShadowToast.showedToast("Data updated"));
        assertEquals(13, titles(activity).size());
        assertEquals("U$59.99", text(row(activity, "Super Mario Odyssey"), R.id.tv_price));

        // With the server stopped, the download fails, and the next start must still show the same
        // 13 games without the toast.
        server.stop(0);
        server = null;
        newProcess();
        activity = start();
        waitUpdate(activity);
        assertFalse(ShadowToast.showedToast("Data updated"));
        assertEquals(13, titles(activity).size());
    }
}
