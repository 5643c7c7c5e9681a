/*
 * Launches the app from the command line by running one JUnit test method under Robolectric. main
 * hands its arguments to run through the system property start.extras, and run turns each
 * KEY=VALUE into an Intent extra before starting MainActivity. It waits for the automatic update
 * and the list, draws the window into target/screenshot.png, and prints each row's visible fields.
 * The fixed 400×800 dp screen and native graphics let the drawing produce real pixels.
 */
package br.com.prirorex.nsgames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static br.com.prirorex.nsgames.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity under Robolectric (the host) with the launch extras given as
 * KEY=VALUE arguments, waits for the list, saves target/screenshot.png and prints the rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class Start {

    public static void main(String[] args) {
        // JUnit creates the test class itself, so the arguments can only reach run through a
        // property such as this.
        System.setProperty("start.extras", String.join(" ", args));
        boolean ok = new JUnitCore().run(Request.method(Start.class, "run")).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(context(), MainActivity.class);
        // Arguments are split on whitespace, and each is split at its first '=' only, so values
        // may contain '='. Entries without '=' are skipped, which covers the single empty entry
        // produced when no arguments are given. ONLY_PHYSICAL is passed as a boolean, and every
        // other key as a string.
        for (String extra : System.getProperty("start.extras", "").trim().split("\\s+")) {
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[0].equals("ONLY_PHYSICAL")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        MainActivity activity = start(intent).get();
        // lets the automatic update and the covers finish
        View updating = activity.findViewById(R.id.pb_updating);
        // Runs at least 50 rounds of 50 ms looper time and at most 300, leaving early once the
        // update indicator is no longer visible; the real sleep gives background threads time to
        // post their results.
        for (int i = 0; i < 300 && (i < 50 || updating.getVisibility() == View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        waitLoaded(activity);
        // Fifty more rounds let late results, such as covers, arrive before drawing.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Each line holds the title followed by every field that is actually shown, each after " |
        // ", so rows with hidden fields print fewer columns.
        for (View row : rowViews(activity)) {
            StringBuilder line = new StringBuilder(text(row, R.id.tv_title));
            for (int id : new int[]{R.id.tv_release, R.id.tv_daysToRelease, R.id.tv_size, R.id.tv_mediaType, R.id.tv_price})
                if (shown(row, id)) line.append(" | ").append(text(row, id));
            System.out.println(line);
        }
        System.out.println(text(activity, R.id.tv_qtde_games) + " | " + text(activity, R.id.tv_versao_json));
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
