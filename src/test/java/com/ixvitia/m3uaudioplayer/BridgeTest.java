/*
 * Drives MainActivity's page bridge directly, as page scripts would, and checks what each job
 * leaves behind: answers from page dialogs, text files under external storage, app files, web
 * requests to a local server, permission requests, sounds, toasts and page loads. The @Before
 * method runs before every test, so each test gets a newly set-up activity, and the bridge it uses
 * is the object that activity registered with its WebView. Jobs whose effect goes through the main
 * thread are followed by idling the main looper before their effect is checked.
 */
package com.ixvitia.m3uaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

// The page's jobs, called through the `Android` bridge that MainActivity hands to its WebView.
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Application app;
    private MainActivity activity;
    private WebView webView;
    private MainActivity.WebAppInterface bridge;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        // The object is looked up under "Android", the name page scripts use, so a bridge
        // registered under any other name would give null here and fail every test.
        bridge = (MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    /**
     * Writes SUPERUSER_MARK and nothing else, since Utils1.isSuperUser compares the whole file
     * content for equality; being static and package-visible, it lets SpeechTest turn the mode on
     * too.
     */
    static void setSuperUser() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), Utils1.SUPERUSER_FILE));
        out.write(Utils1.SUPERUSER_MARK.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // The click's effects can finish through messages on the main looper, so it is idled
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDialogsHandTheirAnswerToThePage() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final List<Object> results = new ArrayList<>();
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                // Prompts report the typed string and other dialogs their boolean, so OK on the
                // alert adds true and OK on the prompt adds its default, "Ann".
                results.add(result instanceof JsPromptResult ? ((JsPromptResult) result).getStringResult() : result.getResult());
            }
        };

        assertTrue(chrome.onJsAlert(webView, "", "Hello", new JsResult(receiver)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(chrome.onJsPrompt(webView, "", "Name?", "Ann", new JsPromptResult(receiver)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true, "Ann"), results);

        // Robolectric's JsResult records a cancel instead of handing it on.
        JsResult confirm = new JsResult(receiver);
        assertTrue(chrome.onJsConfirm(webView, "", "Sure?", confirm));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
        JsPromptResult prompt = new JsPromptResult(receiver);
        assertTrue(chrome.onJsPrompt(webView, "", "Name?", "Ann", prompt));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(prompt).wasCancelled());
        // Neither cancel reached the receiver, so the list still holds only the two answers from
        // the OK presses.
        assertEquals(2, results.size());
    }

    @Test
    public void deviceTextFilesStayOnExternalStorage() throws Exception {
        // settxt writes notes.txt in the book folder and addtxt appends to it; gettxt returns the
        // text with "\r\n" after it.
        bridge.storetxt("settxt", "notes", "hello", "book");
        bridge.storetxt("addtxt", "notes", " world", "book");
        assertEquals("hello world\r\n", bridge.storetxt("gettxt", "notes", "", "book"));
        // lsdir gives each file name between slashes, so a folder with no files gives just "/".
        assertEquals("/notes.txt/", bridge.lsdir("book"));
        bridge.storetxt("deltxt", "notes", "", "book");
        assertEquals("/", bridge.lsdir("book"));

        File sdCard = Environment.getExternalStorageDirectory();
        // A name that climbs out of external storage with "../" must not create a file above it;
        // the bridge shows a toast instead, and listing "../" gives nothing.
        bridge.storetxt("settxt", "../escape", "x", "");
        assertFalse(new File(sdCard.getParentFile(), "escape.txt").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to save text."));
        assertEquals("/", bridge.lsdir("../"));

        // Before the mark file exists su_storetxt writes nothing; after setSuperUser the same call
        // stores the text and reads it back.
        assertEquals(0, bridge.issuperuser());
        bridge.su_storetxt("settxt", "secret", "s", "book");
        assertFalse(new File(sdCard, "book/secret.txt").exists());
        setSuperUser();
        assertEquals(1, bridge.issuperuser());
        bridge.su_storetxt("settxt", "secret", "s", "book");
        assertEquals("s\r\n", bridge.su_storetxt("gettxt", "secret", "", "book"));
    }

    @Test
    public void appFilesAndCookie() {
        bridge.ansifile("set", "state.txt", "track=3");
        assertEquals("track=3", bridge.ansifile("get", "state.txt", ""));
        // Only the reply to "set" is asserted; no stored value is read back.
        assertEquals("use_html_local_storage", bridge.cookie("set", "x"));
    }

    @Test
    public void webJobsReachAServerOnThisMachine() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, and base is built from
        // the port actually bound, so no fixed port or outside network is needed.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final List<String> posted = new ArrayList<>();
        server.createContext("/list.m3u", exchange -> {
            byte[] body = "#EXTM3U\none.mp3\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Three hundred ten-byte lines after the eight-byte header make 3008 bytes, which
        // setfromurl must save and return whole.
        final byte[] longList = ("#EXTM3U\n" + "track.mp3\n".repeat(300)).getBytes(StandardCharsets.UTF_8);
        server.createContext("/long.m3u", exchange -> {
            exchange.sendResponseHeaders(200, longList.length);
            exchange.getResponseBody().write(longList);
            exchange.close();
        });
        server.createContext("/post", exchange -> {
            // Each request is recorded as method, Content-Type and body, so the assertions below
            // can compare the exact JSON each job sends.
            posted.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The reply is 201 rather than 200, so these assertions need the bridge to hand back
            // the body of a created response too.
            exchange.sendResponseHeaders(201, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("#EXTM3U\none.mp3\n", bridge.ansifile("readurl", "", base + "/list.m3u"));
            // setfromurl saves the download under the name list.m3u and returns it; the get below
            // reads that saved copy back.
            assertEquals("#EXTM3U\none.mp3\n", bridge.ansifile("setfromurl", "list.m3u", base + "/list.m3u"));
            assertEquals("#EXTM3U\none.mp3\n", bridge.ansifile("get", "list.m3u", ""));
            // The WebView calls the bridge on a thread of its own.
            final String[] saved = new String[1];
            Thread pageThread = new Thread(() -> saved[0] = bridge.ansifile("setfromurl", "long.m3u", base + "/long.m3u"));
            pageThread.start();
            pageThread.join();
            assertEquals(new String(longList, StandardCharsets.UTF_8), saved[0]);

            assertEquals("ok", bridge.httppost(base + "/post"));
            // httpformpost sends the text of story from the book/ch1 folder, so it is stored
            // first; the "\r\n" ending in the posted txtstory matches the form gettxt returns.
            bridge.storetxt("settxt", "story", "Once", "book/ch1");
            assertEquals("ok", bridge.httpformpost(base + "/post", "7", "a1", "Ann", "new", "r", "story", "t", "book", "ch1"));
            // httppost sends a fixed JSON body whose storyid is "123".
            assertEquals("POST application/json {\"storyid\":\"123\"}", posted.get(0));
            assertEquals("POST application/json {\"storyid\":\"7\",\"storytitle\":\"story\",\"tags\":\"t\",\"authoruniqid\":\"a1\","
                    + "\"authorname\":\"Ann\",\"posttype\":\"new\",\"postref\":\"r\",\"txtstory\":\"Once\\r\\n\"}", posted.get(1));
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no wait for
            // open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void permissionsAreCheckedAndAskedForInSettings() {
        // Robolectric grants no permissions unless told to, so both storage permissions are
        // missing at first.
        assertFalse(bridge.hasallpermissions());
        bridge.setpermissions();
        // setpermissions opens the system details screen for this app's own package, started for a
        // result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Once both read and write storage permissions are granted, hasallpermissions turns true.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(bridge.hasallpermissions());
    }

    @Test
    public void smallJobsOfThePage() {
        Uri tone = Uri.parse("android.resource://" + app.getPackageName() + "/raw/tone");
        // The raw resource tone must exist, or the URI below would point at nothing.
        assertTrue(app.getResources().getIdentifier("tone", "raw", app.getPackageName()) != 0);
        // ShadowMediaPlayer prepares only data sources registered with it; this one lasts 300 ms
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(300, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // The create listener captures the player that playmp3 makes, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        bridge.playmp3("tone");
        assertTrue(players.get(0).isPlaying());

        assertEquals("1.0.3", bridge.getappversion());
        bridge.toast("short");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        bridge.longtoast("long");
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(100, bridge.getwindowinnerHeight());

        // The load is checked only after the main looper is idled.
        bridge.windowlocationset("file:///android_asset/other.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/other.html", shadowOf(webView).getLastLoadedUrl());
        // After loading about:blank directly, reloading returns to other.html: location_reload
        // goes back to the address last set through the bridge, not to the WebView's current page.
        webView.loadUrl("about:blank");
        bridge.location_reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/other.html", shadowOf(webView).getLastLoadedUrl());
        // Only the app's own pages are shown with the bridge; other addresses go to the browser.
        bridge.windowlocationset("https://example.org/page.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/other.html", shadowOf(webView).getLastLoadedUrl());
        // The outside address is not loaded in the WebView; it is handed to another activity as
        // its data.
        assertEquals("https://example.org/page.html", shadowOf(activity).getNextStartedActivity().getDataString());

        bridge.openbrowser("https://example.org/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/", browser.getDataString());
    }
}
