/*
 * Checks reading aloud from bridge to speech: each bridge call must start SpeechService, and
 * deliver plays that start into a Robolectric service whose shadow TextToSpeech records what is
 * spoken and in which language. Within a test the service and its engine carry over from call to
 * call, so each assertion looks only at the newest pieces spoken.
 */
package com.ixvitia.m3uaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

// Reading aloud: the page asks the bridge, the bridge starts SpeechService, the service speaks.
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private Application app;
    private MainActivity.WebAppInterface bridge;
    private ServiceController<SpeechService> service;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        WebView webView = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.webView);
        bridge = (MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.SIMPLIFIED_CHINESE);
        // The shadow engine accepts only the languages added here, so English, Simplified Chinese
        // and Welsh are made available before the service chooses among them.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("cy"));
    }

    // Hands the service the intent that the bridge started, starting the service and its engine first.
    private ShadowTextToSpeech deliver() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SpeechService.class.getName(), intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(SpeechService.class, intent).create().startCommand(0, 1);
            // SUCCESS is fired on the engine's listener by hand, so the service sees its engine
            // ready before the first text.
            shadowOf(SpeechService.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        } else {
            // Later starts reuse the same service with a new start id, so its engine and language
            // carry over.
            service.withIntent(intent).startCommand(0, 2);
        }
        return shadowOf(SpeechService.tts);
    }

    private static List<String> lastSpoken(ShadowTextToSpeech tts, int count) {
        List<String> spoken = tts.getSpokenTextList();
        // Needs at least count spoken pieces; fewer would make subList throw.
        return spoken.subList(spoken.size() - count, spoken.size());
    }

    @Test
    public void readsEachTextInItsOwnLanguageInPiecesUntilStopped() {
        bridge.readtext("你好。再见", "cmn");
        ShadowTextToSpeech tts = deliver();
        // The text is split at the Chinese full stop into two pieces, and "cmn" selects Simplified
        // Chinese.
        assertEquals(List.of("你好", "再见"), lastSpoken(tts, 2));
        assertEquals(Locale.SIMPLIFIED_CHINESE, tts.getCurrentLanguage());

        bridge.readtext("Hello, world", "en");
        deliver();
        // Splitting at the comma keeps the space at the front of the second piece; "en" selects US
        // English.
        assertEquals(List.of("Hello", " world"), lastSpoken(tts, 2));
        assertEquals(Locale.US, tts.getCurrentLanguage());

        bridge.readtext("", "stop");
        deliver();
        // "stop" given as the language makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void welshPronunciationTakesWholeWordsThenSyllables() throws Exception {
        bridge.readtextjava("Bore da, croeso", "cym");
        ShadowTextToSpeech tts = deliver();
        // Each comma-separated piece comes out respelled, each word followed by a space, and "cym"
        // sets the Welsh locale.
        assertEquals(List.of("boh-reh dah ", "kroy-soh "), lastSpoken(tts, 2));
        assertEquals(new Locale("cy"), tts.getCurrentLanguage());

        File record = new File(Environment.getExternalStorageDirectory(), Utils1.DBG_FILE);
        bridge.readtextjava("cymru", "cym");
        deliver();
        // Without the mark file, nothing is written to the record file.
        assertFalse(record.exists());

        BridgeTest.setSuperUser();
        bridge.readtextjava("cymru", "cym");
        deliver();
        // With the mark file, cymru is spoken as the syllables cym-ru in capitals, and the record
        // file gains one empty string entry per syllable; su_storetxt reads it back by its name
        // without ".txt" and with no folder.
        assertEquals(List.of("CYM-RU "), lastSpoken(tts, 1));
        assertEquals("\r\n    <string name=\"cy_pron_cym\"></string>\r\n    <string name=\"cy_pron_ru\"></string>\r\n",
                bridge.su_storetxt("gettxt", "_m3uaudioplayer_dbg_", "", ""));
    }
}
