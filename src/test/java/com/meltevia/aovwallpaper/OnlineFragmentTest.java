/*
 * Tests the Latest screen with the app's real Firebase client reading from a database server run
 * by node, and with images served over local HTTP from src/main/assets. startServers seeds the
 * newHairStyle node with three image URLs under keys a, b and c. The test checks the grid shows
 * them newest first by matching each cell's centre pixel to the decoded asset. It then checks that
 * a child added with a PUT appears, and that after back the home grid ignores later changes.
 */
package com.meltevia.aovwallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Latest, read by the real Firebase client from the database stand-in in stubs/firebase-server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineFragmentTest {
    private HttpServer images;
    private Process database;
    private int databasePort;

    /**
     * The URL of asset a<n>.jpg on the image server. The port is known only once the server
     * exists, so this works only after startServers has created it.
     */
    private String image(int n) {
        return "http://127.0.0.1:" + images.getAddress().getPort() + "/images/a" + n + ".jpg";
    }

    @Before
    public void startServers() throws Exception {
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Maps every request path onto src/main/assets, so /images/a3.jpg is read from
        // src/main/assets/images/a3.jpg.
        images.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(new File("src/main/assets" + exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        images.start();

        // Binding port 0 lets the system pick a free port, which is released again for the node
        // server.
        try (ServerSocket free = new ServerSocket(0)) {
            databasePort = free.getLocalPort();
        }
        File data = File.createTempFile("newHairStyle", ".json");
        // The keys a, b and c order the children; the screen shows them newest first, so c comes
        // first.
        Files.write(data.toPath(), ("{\"newHairStyle\": {\"a\": \"" + image(1) + "\", \"b\": \"" + image(2)
                + "\", \"c\": \"" + image(3) + "\"}}").getBytes(StandardCharsets.UTF_8));
        String address = "127.0.0.1:" + databasePort;
        // -p and -a set the port and address it listens on, and -f the temporary file it loads.
        // inheritIO sends its output to the test's console.
        database = new ProcessBuilder("node", "node_modules/firebase-server/bin/firebase-server.js",
                "-p", "" + databasePort, "-a", "127.0.0.1", "-e", "-n", address, "-f", data.getPath())
                .directory(new File("stubs/firebase-server")).inheritIO().start();
        // Polls for up to 20 s until a TCP connect succeeds, and rethrows the last connection
        // error if the time runs out.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", databasePort)) {
                break;
            } catch (java.io.IOException notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
        // Set only once the server accepts connections, so the screens opened afterwards read from
        // it.
        AppConfig.firebaseUrl = "http://" + address + "/";
    }

    @After
    public void stopServers() {
        // Kills the node process and stops the image server, so the next test starts its own on
        // fresh ports.
        database.destroyForcibly();
        images.stop(0);
    }

    /** The colour that each cell's loaded thumbnail shows, or 0 while it loads. */
    private static int[] colours(RecyclerView grid) {
        int[] colours = new int[grid.getChildCount()];
        for (int i = 0; i < colours.length; i++) {
            View cell = grid.getChildAt(i);
            ImageView icon = (ImageView) cell.findViewById(R.id.rowIcon);
            // A cell counts as loaded only when it has a drawable and its progress bar is hidden;
            // otherwise its entry stays 0.
            if (icon.getDrawable() != null && cell.findViewById(R.id.progressBar).getVisibility() == View.GONE) {
                Bitmap bitmap = ((GlideBitmapDrawable) icon.getDrawable().getCurrent()).getBitmap();
                colours[i] = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
        }
        return colours;
    }

    private static int colour(int n) {
        // decoded as Glide decodes thumbnails, in RGB_565
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile("src/main/assets/images/a" + n + ".jpg", options);
        // This pixel of the full-size decode is compared with the centre pixel of each thumbnail
        // found by colours.
        return bitmap.getPixel(45, 80);
    }

    @Test
    public void latestListsTheNodeNewestFirstOpensTheViewerAndFollowsChanges() throws Exception {
        MainActivity main = TestSupport.main();
        TestSupport.select(main, R.id.nav_latest);
        // Latest inflates its own list, with id imgrecyclerview, only once the fragment is added.
        TestSupport.idleUntil(() -> main.findViewById(R.id.imgrecyclerview) != null);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.imgrecyclerview);
        int[] newestFirst = {colour(3), colour(2), colour(1)};
        // Newest first means keys c, b, a, which are images 3, 2 and 1.
        TestSupport.idleUntil(() -> Arrays.equals(colours(grid), newestFirst));

        grid.getChildAt(0).performClick();
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        // The viewer gets the online list in the order shown, with pos 0 for the first cell.
        assertEquals(Arrays.asList(image(3), image(2), image(1)), viewer.getStringArrayListExtra("listdata"));
        assertEquals(0, viewer.getIntExtra("pos", -1));

        // A child added on the server reaches the open screen through the client's listener and
        // goes to the top.
        put("d", 4);
        int[] withTheAdded = {colour(4), newestFirst[0], newestFirst[1], newestFirst[2]};
        TestSupport.idleUntil(() -> Arrays.equals(colours(grid), withTheAdded));

        // back on the home grid: a change no longer reaches the closed screen, and a tap sends
        // the grid's own list
        main.onBackPressed();
        // Back removes the Latest fragment, and its list view with it.
        TestSupport.idleUntil(() -> main.findViewById(R.id.imgrecyclerview) == null);
        long[] children = {0};
        // A separate listener counts the node's children. It shows when the next PUT has reached
        // the client, before checking that the home grid ignored the change.
        new Firebase(AppConfig.firebaseUrl + AppConfig.firebasePath).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                children[0] = snapshot.getChildrenCount();
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        put("e", 5);
        // Five children, a to e.
        TestSupport.idleUntil(() -> children[0] == 5);
        TestSupport.grid(main).getChildAt(1).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        // A tap on the home grid sends the built-in paths, not the online list.
        assertEquals(AppConfig.getImagePaths(), home.getStringArrayListExtra("listdata"));
        assertEquals(1, home.getIntExtra("pos", -1));
    }

    private void put(String key, int n) throws Exception {
        // A PUT to <node>/<key>.json writes one child whose value is the image URL as a JSON
        // string; the server must answer 200.
        HttpURLConnection put = (HttpURLConnection) new URL(AppConfig.firebaseUrl + "newHairStyle/" + key + ".json").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("\"" + image(n) + "\"").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
    }
}
