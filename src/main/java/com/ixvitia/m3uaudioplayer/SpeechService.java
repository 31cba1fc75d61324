/*
 * Reads text aloud through Android's TextToSpeech engine as a started, unbound service. onCreate
 * builds the engine, and each onStartCommand stores the word and meaning extras in static fields,
 * then either stops the service ("stop") or speaks the meaning once the engine is ready. onInit
 * picks the first language from the word and speaks the first request, because requests that
 * arrive earlier cannot be spoken yet. speak breaks the meaning into language tags and
 * punctuation-separated phrases and queues them with short pauses. In "java" mode under the "cym"
 * locale, phrases are first rewritten into pronunciations from string resources.
 */
package com.ixvitia.m3uaudioplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public final class SpeechService extends Service
        implements TextToSpeech.OnInitListener {

    /**
     * Set to "java" only when a request's word is "java" and never cleared here, so Welsh
     * pronunciation rewriting stays on for later requests in the same process.
     */
    private static String render2prontype="";
    public static final String EXTRA_WORD = "word";
    public static final String EXTRA_MEANING = "meaning";
    public static final String EXTRA_STATUSUPDATE = "statusupdate";
    /**
     * Carries three meanings: the "stop" command, the "java" mode switch, and otherwise the
     * language code that onInit passes to setlanguage.
     */
    private static String word;
    private static String meaning;
    private static String currlocale;
    private static String statusupdate;
    /**
     * Public and static so other classes can reach the engine, for example through stopspeak.
     */
    public static TextToSpeech tts;
    public static  String lrepeatstatus="";

    private static Handler handler;
    private static boolean isInit;
    private static Context mcontext;

    private static  UtteranceProgressListener  mProgressListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // Speaking started.
                }

                @Override
                public void onDone(String utteranceId) {
                    new Thread() {
                        public void run() {
                        }
                    }.start();

                }

                @Override
                public void onError(String utteranceId) {
                    // There was an error.
                }

            };

    @Override
    public void onCreate() {
        mcontext = getApplicationContext();
        super.onCreate();
        tts = new TextToSpeech(getApplicationContext(), this );
        tts.setOnUtteranceProgressListener(mProgressListener);
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Cancels the pending 30-minute stopSelf from an earlier request, so each new request
        // restarts the idle timeout.
        handler.removeCallbacksAndMessages(null);
        word = intent.getStringExtra(EXTRA_WORD);
        if(word.equals("stop")) {
            stopSelf();
        }
        else {
            if(word.equals("java")) render2prontype="java";

            meaning = intent.getStringExtra(EXTRA_MEANING);

            // Before onInit has succeeded, nothing is spoken here; onInit speaks the stored
            // meaning itself once the engine is ready.
            if(isInit){
                speak(this);
            }
            // 1800000 ms is 30 minutes, after which the service stops itself unless another
            // request resets the timer.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 1800000);
        }

        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // "java" selects English as the engine language; any other word is used directly as
            // the language code.
            String llangcode=word;
            if(word.equals("java")) llangcode="en";
            int result=setlanguage(llangcode);
            // If the language is unavailable, isInit stays false, and later requests store their
            // text without speaking it.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                //TODO can't speak these elements
            } else {
                speak(this);
                isInit = true;
            }
        }
    }

    /**
     * Stops the current utterance and drops queued ones; requires onCreate to have created tts.
     */
    public static void stopspeak() {

        tts.stop();

    }

    /**
     * Looks up each space-separated word as string resource "cy_"+word. getIdentifier returns 0
     * for a missing name, getString(0) throws, and the catch keeps the word unchanged. Every word
     * is followed by a space.
     */
    private static String getcympron(Context pcontext, String phrase) {

        String pkgname = pcontext.getPackageName();
        String[] awords=phrase.split(" ");
        String lretstr="";
        for (int i=0;i<awords.length;i++){
            try {
                lretstr+=pcontext.getString(pcontext.getResources().getIdentifier("cy_" + awords[i], "string", pkgname))+" ";
            } catch(Exception e) {
                 lretstr+=awords[i]+" ";
            }
        }
        return lretstr;
    }

    private static void speak(Context pcontext) {
        // Utils1.appstatus is shared with other classes; it reads "speechservice_on" while this
        // method runs and is cleared at the end.
        Utils1.appstatus="speechservice_on";
        if(tts != null) {

            String lines[];
            int queuetype = TextToSpeech.QUEUE_FLUSH;
            int pausemsecs = 10;

            // Braces delimit segments: "{[cym]}Helo byd.{[en]}Hi" gives "", "[cym]", "Helo byd.",
            // "[en]", "Hi". The "[...]" segments change language, and the rest are spoken.
            String words[] = meaning.split("[\\{\\}]");

            for (int h = 0; h < words.length; h++) {
                if (words[h].length() >= 1 && !words[h].isEmpty()) {

                    if (words[h].substring(0,1).equals("[")) {
                        // Keeps only ASCII letters, so "[cym]" becomes "cym", which is also what
                        // currlocale is compared against below.
                        setlanguage(words[h].replaceAll("[^a-zA-Z]",""));
                     } else {
                        lines = words[h].split("\\n");
                        // Lines are cut at these punctuation marks into phrases, for example
                        // "Helo, byd." becomes "Helo" and " byd".
                        String ppunc="[!\\\\\"£\\$%\\^&\\*\\(\\)_\\+={}\\[\\];:@~#<>\\,\\.\\?\\/，。““]";
                        for (int i = 0; i < lines.length; i++) {
                            String atmp1[];
                            atmp1=lines[i].split(ppunc);
                            for (int j = 0; j < atmp1.length; j++) {
                                 if(!atmp1[j].isEmpty()) {
                                     try {
                                         if (render2prontype.equals("java")) {
                                             if(currlocale.equals("cym")) {  atmp1[j] = render2cympron(pcontext, atmp1[j]); }
                                         }
                                     } catch (Exception e) {}
                                 }

                                if(Utils1.appstatus.equals("mainactivity_on")) {
                                    tts.stop();
                                    tts.shutdown();
                                }

                                tts.speak(atmp1[j], queuetype, null);
                                // The first phrase uses QUEUE_FLUSH, which drops speech left from
                                // an earlier request, and every later phrase and pause is
                                // appended.
                                queuetype = TextToSpeech.QUEUE_ADD;
                                // playSilentUtterance exists from API 21, and older devices use
                                // playSilence for the same 10 ms gap.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                                    tts.playSilentUtterance(pausemsecs, TextToSpeech.QUEUE_ADD, null);
                                } else {
                                    tts.playSilence(pausemsecs, TextToSpeech.QUEUE_ADD, null);
                                }
                            }
                        }
                    }
                }
            }
        }
        Utils1.appstatus="";
    }

    /**
     * Speaks a syllable that ends in a tone digit at a matching pitch. For "si1", pron is "si" and
     * the pitch is 1.2. Digits other than 1–6 keep 1.0, the pitch remains set on the shared
     * engine, and any exception silently skips the syllable.
     */
    private static void cantonpron(String str, int queuetype) {
        float tone = 1.0f;
        try {
            String pron = str.trim();
            pron = pron.substring(0, str.length() - 1);

            int prontone = Utils1.str2int(str.trim().substring(str.length() - 1));
            if (prontone == 1) {
                tone = 1.2f;
            } else if (prontone == 2) {
                tone = 1.0f;
            } else if (prontone == 3) {
                tone = 1.1f;
            } else if (prontone == 4) {
                tone = 0.7f;
            } else if (prontone == 5) {
                tone = 0.9f;
            } else if (prontone == 6) {
                tone = 0.8f;
            }
            tts.setPitch(tone);
            tts.speak(pron, queuetype, null);
        } catch (Exception e) {

        }

    }

    /**
     * Returns the engine's result so onInit can detect LANG_MISSING_DATA or LANG_NOT_SUPPORTED.
     * "cymraeg" and unknown codes fall back to US English, and both "cym" and "cy" map to Welsh.
     */
    private static int setlanguage(String langcode) {
        int result;
        // currlocale records the code as passed (speak strips a tag's brackets), and speak compares it
        // against "cym".
        currlocale=langcode;
        if (langcode.equals("en")) {
            result=tts.setLanguage(Locale.US);
        } else if (langcode.equals("yue")) {
            result=tts.setLanguage(new Locale("yue"));
        } else if (langcode.equals("cmn")) {
            result=tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
        } else if (langcode.equals("cymraeg")) {
            result=tts.setLanguage(Locale.US);
        } else if (langcode.equals("cym")) {
            result=tts.setLanguage(new Locale("cy"));
        } else if (langcode.equals("cy")) {
            result=tts.setLanguage(new Locale("cy"));
        } else {
            result=tts.setLanguage(Locale.US);
        }
        return result;
    }

    /**
     * Converts each non-empty space-separated word and appends a space after it; a word whose
     * conversion throws is left out of the result.
     */
    private static String render2cympron(Context pcontext, String rhestrpron) {
        String lretstr;

        String ageiriau[]=rhestrpron.split(" ");
                String stmp="";
        for (int i = 0; i < ageiriau.length; i++) {
            try {
                if(!ageiriau[i].isEmpty()) {
                    lretstr=cymword2_pronjava(pcontext, ageiriau[i]);
                    stmp+=lretstr+" ";
                }
            } catch(Exception e) {
            }
        }
        return stmp;
    }

    private static String cymword2_pronjava(Context pcontext, String cymword) {
        String lstr1 ="";
        int resId1;
        String lstr2 = "";
        int resId2;
        String outstr="";
        cymword = cymword.toLowerCase();
        // Lowercasing and dropping everything outside a–z gives resource-name-safe keys, but it
        // also removes accented letters.
        cymword = cymword.replaceAll("[^a-z]","");

        // look up a whole-word pronunciation
         resId1 = pcontext.getResources().
                getIdentifier("cy_hollgair_" + cymword, "string", pcontext.getPackageName());

        // A whole-word "cy_hollgair_" resource wins. Otherwise the word is split into
        // hyphen-separated syllables by Utils1.splitsyllables, and each syllable's "cy_pron_" text
        // is joined with "-". If the split yields "bo-re", the result is the text for bo, then
        // "-", then the text for re.
        if (resId1 == 0) {
            lstr1 = Utils1.splitsyllables(pcontext, cymword);
            String atmp1[]=lstr1.split("\\-");

            if(!lstr1.isEmpty()){

             for (int i = 0; i < atmp1.length; i++) {

                atmp1[i]=atmp1[i].trim();

                 if(i>0) {  outstr+="-"; }
                    resId2 = pcontext.getResources().getIdentifier("cy_pron_" + atmp1[i], "string", pcontext.getPackageName());
                    lstr2="";
                    if (resId2 != 0) {
                        lstr2=pcontext.getString(resId2);
                    } else {
                        // Check if superuser mode and provide a record for a new strings
                        if (Utils1.isSuperUser(pcontext) == 1) {
                            lstr2=atmp1[i].toUpperCase();
                            Utils1.dbg(pcontext, "\r\n    <string name=\"cy_pron_" + lstr2.toLowerCase() + "\"></string>");
                        }
                    }

                 outstr+=lstr2;
                }
            }
        } else {
            outstr+=pcontext.getString(resId1);
        }

        return outstr;
    }

}
