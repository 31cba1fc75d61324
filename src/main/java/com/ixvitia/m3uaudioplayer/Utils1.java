package com.ixvitia.m3uaudioplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class Utils1 {
    // Status shared by MainActivity and SpeechService: "mainactivity_on", "speechservice_on" or "".
    public static String appstatus = "";

    // Superuser mode is on while this file on external storage holds exactly SUPERUSER_MARK.
    public static final String SUPERUSER_FILE = "_superuser_.txt";
    public static final String SUPERUSER_MARK = "_superUser_";
    // dbg appends here, at the top of external storage, where su_storetxt can read it back.
    public static final String DBG_FILE = "_m3uaudioplayer_dbg_.txt";

    /**
     * The letters w and y count as vowels here, so "crwth" is one syllable.
     */
    private static final String VOWELS = "aeiouwy";
    /**
     * A digraph is one consonant unit and is never split by the hyphen, as in "bach-gen".
     */
    private static final List<String> DIGRAPHS = Arrays.asList("ch", "dd", "ff", "ng", "ll", "ph", "rh", "th");
    /**
     * This is indexed by hour % 12, so index 0 holds twelve and hours 0 and 12 both give
     * "dewdhek".
     */
    private static final String[] KERNEWEK_HOURS = {"dewdhek", "unn", "diw", "teyr", "peder", "pymp",
            "hwegh", "seyth", "eth", "naw", "deg", "unnek"};
    /**
     * This is indexed by a count of 1 to 20 only. Minute 0 returns early, and past 20 the index is
     * minute - 20 or minute - 40.
     */
    private static final String[] KERNEWEK_NUMBERS = {"", "onan", "dew", "tri", "peswar", "pymp", "hwegh",
            "seyth", "eth", "naw", "deg", "unnek", "dewdhek", "trydhek", "peswardhek", "pymthek", "hwetek",
            "seytek", "etek", "nownsek", "ugens"};

    public static String buildPostParameters(JSONObject params) {
        return params.toString();
    }

    // Opens the connection, sends the body and hands the connection back for the response to be read.
    // accessToken is null at this app's callers and is not sent.
    public static HttpURLConnection makeRequest(String method, String address, String accessToken,
                                                String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", contentType);
        // getOutputStream throws ProtocolException unless output is enabled first.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        // A null body throws NullPointerException here, after the connection is opened.
        out.write(body.getBytes("UTF-8"));
        out.close();
        return connection;
    }

    /**
     * A missing or unreadable file gives 0. A trailing newline in the file also gives 0, since the
     * match is exact.
     */
    public static int isSuperUser(Context context) {
        String result = "";
        try {
            FileInputStream fin = new FileInputStream(new File(Environment.getExternalStorageDirectory(), SUPERUSER_FILE));
            int c;
            // Each byte becomes one char, which is enough to match the ASCII mark.
            while ((c = fin.read()) != -1) {result = result + Character.toString((char) c);}
            fin.close();
        } catch (IOException e) {}
        return result.equals(SUPERUSER_MARK) ? 1 : 0;
    }

    // SpeechService sets the word's language only when its engine starts, so each text carries its
    // own language tag "{[code]}" in front.
    public static void readtext(Context context, Intent speechIntent, String text, String langcode) {
        // The language code doubles as the word, so a langcode of "java" would also turn on
        // pronunciation mode.
        startSpeech(context, speechIntent, langcode, text, langcode);
    }

    // The word "java" turns on the service's pronunciation mode.
    public static void readtextjava(Context context, Intent speechIntent, String text, String langcode) {
        startSpeech(context, speechIntent, "java", text, langcode);
    }

    private static void startSpeech(Context context, Intent speechIntent, String word, String text, String langcode) {
        speechIntent.putExtra(SpeechService.EXTRA_WORD, word);
        // For example, text "Hello, world" with langcode "en" is sent as "{[en]}Hello, world".
        speechIntent.putExtra(SpeechService.EXTRA_MEANING, "{[" + langcode + "]}" + text);
        context.startService(speechIntent);
    }

    // Welsh syllables joined by "-": one run of vowels each; a lone consonant between two runs opens
    // the next syllable, of two or more the first closes the one before.
    public static String splitsyllables(Context context, String word) {
        StringBuilder out = new StringBuilder();
        List<String> consonants = new ArrayList<>();
        boolean vowelSeen = false;
        for (int i = 0; i < word.length(); ) {
            // Matching is case-sensitive: an uppercase letter is never a vowel here, and an
            // uppercase pair is never a digraph.
            int n = i + 2 <= word.length() && DIGRAPHS.contains(word.substring(i, i + 2)) ? 2 : 1;
            String unit = word.substring(i, i + n);
            i += n;
            if (n == 2 || VOWELS.indexOf(unit.charAt(0)) < 0) {
                consonants.add(unit);
                continue;
            }
            // Consonants before the first vowel join it with no hyphen. For "cymru" the run m, r
            // splits as "m-r", giving "cym-ru".
            if (vowelSeen && !consonants.isEmpty()) {
                // With three or more consonants, only the first closes the syllable and the rest
                // open the next.
                int close = consonants.size() == 1 ? 0 : 1;
                out.append(TextUtils.join("", consonants.subList(0, close))).append('-')
                        .append(TextUtils.join("", consonants.subList(close, consonants.size())));
            } else {
                out.append(TextUtils.join("", consonants));
            }
            consonants.clear();
            out.append(unit);
            vowelSeen = true;
        }
        // Trailing consonants stay on the last syllable, and an empty word gives "".
        return out.append(TextUtils.join("", consonants)).toString();
    }

    public static void dbg(Context context, String text) {
        try {
            // The file is opened to append. No newline is added, and failures are only printed.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), DBG_FILE), true);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {e.printStackTrace();}
    }

    public static int str2int(String str) {
        try {
            // A null str throws NullPointerException. Decimals and values outside int range give
            // 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getNowTimeKernewek(Context context) {
        Calendar now = Calendar.getInstance();
        return kernewekTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    // The time in Cornish words: "<hour> eur", then "ha <minutes>" unless on the hour.
    static String kernewekTime(int hour, int minute) {
        // Hour is 0 to 23, so 13 gives "unn".
        String time = KERNEWEK_HOURS[hour % 12] + " eur";
        if (minute == 0) {return time;}
        if (minute <= 20) {return time + " ha " + KERNEWEK_NUMBERS[minute];}
        // For 21 to 39, 25 gives "pymp warn ugens".
        if (minute < 40) {return time + " ha " + KERNEWEK_NUMBERS[minute - 20] + " warn ugens";}
        if (minute == 40) {return time + " ha dew ugens";}
        // For 41 to 59, 59 gives "nownsek ha dew ugens". A minute above 60 throws
        // ArrayIndexOutOfBoundsException.
        return time + " ha " + KERNEWEK_NUMBERS[minute - 40] + " ha dew ugens";
    }
}
