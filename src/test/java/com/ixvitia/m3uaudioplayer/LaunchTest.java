/*
 * Starts MainActivity from the launch intent that the package manager reports for the app and
 * checks the first screen: the bundled page in the WebView with the bridge registered, a banner
 * requested, and the shared status set. It then reads the page asset to confirm that it calls the
 * bridge.
 */
package com.ixvitia.m3uaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app as the launcher does: run alone with -Dtest=LaunchTest.
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherIntentOpensThePageWithTheBridgeAndAsksForABanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must name MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/M3UAudioPlayer.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof MainActivity.WebAppInterface);
        // AdView sets the text "Ad" in loadAd, so this shows the activity asked for a banner.
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals("mainactivity_on", Utils1.appstatus);

        InputStream page = app.getAssets().open("M3UAudioPlayer.html");
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one token.
        String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("Android.getappversion()"));
    }
}
