/*
 * Hosts a bundled HTML page in a WebView and gives it a JavaScript bridge object named Android.
 * Through the bridge the page can read and write text files, make HTTP requests, show toasts and
 * dialogs, play bundled audio, check storage permissions and navigate. onCreate sets up the ad
 * banner, the WebView settings and the native JavaScript dialogs, then loads the start page. The
 * bridge methods call back into the activity's file and network helpers. External paths are built
 * from a caller-supplied folder name under the storage root and checked by isWithinDirectory
 * before use. The field murlstr holds the current address and is shared by onCreate,
 * location_reload and windowlocationset.
 */
package com.ixvitia.m3uaudioplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Asset address of the start page. Its parent folder is also the limit on which file addresses
     * windowlocationset will load inside the WebView.
     */
    public static final String mainhtml = "file:///android_asset/M3UAudioPlayer.html";

    /**
     * Request code sent with the app-details settings intent, so onActivityResult can recognise
     * that screen's return.
     */
    private static final int REQUEST_APP_SETTINGS = 168;
    /**
     * Storage permissions that are checked together by hasPermissions; the bridge reports success
     * only when all of them are granted.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Resets the shared status flag that onCreate sets to "mainactivity_on".
        Utils1.appstatus="";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A marker file on external storage containing "_noAds_" disables the banner ad.
        Boolean bLoadAdView=true;
        // A missing marker file is the normal case and is ignored silently, which leaves the ad
        // enabled; other read errors are only printed.
        try {
            FileInputStream fin;String result="";
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File (sdCard.getAbsolutePath());
            File file = new File(dir, "_funapps4free_.txt");
            fin = new FileInputStream(file);
            int c;
            // Reads one byte at a time and appends each one as a char. The content must therefore
            // match exactly, with no trailing newline, for the comparison below to turn the ad
            // off.
            while((c=fin.read())!=-1){result=result+Character.toString((char)c);}
            if(result.equals("_noAds_".toString())){bLoadAdView=false;}
        } catch (FileNotFoundException e) {} catch (IOException e) {e.printStackTrace();}
        // Sends a banner ad request to the layout's ad view, unless the marker was found; in that
        // case a long toast is shown instead.
        if(bLoadAdView==true){AdView adView = (AdView)this.findViewById(R.id.adView);AdRequest adRequest = new AdRequest.Builder().build();adView.loadAd(adRequest);}else{Toast.makeText(MainActivity.this, "NOT loaded adView",Toast.LENGTH_LONG).show();}
        // Set after the ad step and cleared again in onDestroy.
        Utils1.appstatus="mainactivity_on";
        myWebView = findViewById(R.id.webView);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // DOM storage is enabled only from API level 7 up. On LOLLIPOP and later the cookie bridge
        // method tells the page to use this local storage instead of a file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {webSettings.setDomStorageEnabled(true);}
        webSettings.setDatabaseEnabled(true);

        //Alert functionality
        myWebView.setWebChromeClient(new WebChromeClient() {
            // Replaces the page's JavaScript confirm, prompt and alert with native dialogs.
            // Returning true tells the WebView that the answer arrives through the JsResult, so
            // each button must finish it with confirm or cancel.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Please Select:")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                .create()
                .show();
                return true;
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // The text field starts with the page's default value. OK returns the field's
                // current text, and Cancel makes the page's prompt call yield null.
                final EditText input = new EditText(MainActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);input.setText(defaultValue);
                new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Please Input:")
                    .setView(input)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                        result.confirm(input.getText().toString());
                                }
                            })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                .create()
                .show();
                return true;
            }
            // Has no Cancel button and cannot be dismissed otherwise, so the only way out is OK,
            // which confirms the alert.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Message:")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setCancelable(false)
                .create()
                .show();
                return true;
            }
        });
        // Exposes the bridge as window.Android to every page this WebView loads; only methods
        // marked @JavascriptInterface can be reached from script.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        myWebView.setScrollbarFadingEnabled(false);

        // The address is stored first so that location_reload can load it again later.
        murlstr=mainhtml;
        myWebView.loadUrl(murlstr);
    }

    /**
     * Thin wrappers over the private-storage helpers; save encodes text with the platform default
     * charset.
     */
    public void save(String text,String filename){saveansiinternal(text,filename);}
    public String read(String filename){return readansiinternal(filename);}

    /**
     * Opens the system details screen for this package, where the user can grant the storage
     * permissions by hand. Its return is matched in onActivityResult by REQUEST_APP_SETTINGS.
     */
    private void goToSettings() {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }
    /**
     * Returns false at the first permission that is not granted, and true when all are granted or
     * none are passed. checkSelfPermission needs API 23, so both bridge callers check the SDK
     * level first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermissions(@NonNull String... permissions) {
        for (String permission : permissions) {if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permission)) {return false;}}
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_APP_SETTINGS) {if (hasPermissions(requiredPermissions)){}}
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The page's WebView; the bridge's navigation methods look it up again on the UI thread before
     * loading.
     */
    WebView myWebView;
    /**
     * Returned unchanged by getwindowinnerHeight; nothing in this file changes it from 100.
     */
    int webviewheight=100;
    /**
     * Address currently shown in the WebView, shared between onCreate and the bridge's reload and
     * navigation methods.
     */
    String murlstr="";
    /**
     * Downloads the whole text at the URL line by line and ends each line with "\n", so "a\r\nb"
     * comes back as "a\nb\n". On a bad URL or a read error a toast is shown and whatever was read
     * so far is returned, which is empty if nothing arrived.
     */
    public String readurl(String fileURL){
        String lurlstr="";
        try {
            URL url = new URL(fileURL);BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));String str;
            while ((str = in.readLine()) != null) {lurlstr=lurlstr+str+"\n";}
            in.close();
        } catch (MalformedURLException e) {Toast.makeText(MainActivity.this, "Malformed URL.",Toast.LENGTH_LONG).show();
        } catch (IOException e) {Toast.makeText(MainActivity.this, "IO Exception.",Toast.LENGTH_LONG).show();
        }
        return lurlstr;
    }
    /**
     * Copies the GET response body into a private app file of the given name, replacing any
     * earlier file, in chunks of up to 1024 bytes. Every failure is swallowed, so a caller finds
     * out only by reading the file back.
     */
    public void savetofilefromurl(String filename,String fileURL) {
        try {
            URL u = new URL(fileURL);HttpURLConnection c = (HttpURLConnection) u.openConnection();c.setRequestMethod("GET");c.connect();
            int len1;
            InputStream in = c.getInputStream();FileOutputStream f = openFileOutput(filename, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            // The loop ends at end of stream (-1); a read that returns zero bytes would also end
            // it.
            while ((len1 = in.read(buffer)) > 0) {
              f.write(buffer, 0, len1);
            }
            f.close();in.close();c.disconnect();
        } catch (Exception e) {}
    }
    /**
     * Resolves both paths canonically, which removes ".." parts and symbolic links before the
     * comparison, then accepts the base itself or anything under it. The added separator stops
     * base /sdcard from matching /sdcard2/x. Example: base /storage/emulated/0 and file
     * /storage/emulated/0/a/../../x resolve to /storage/emulated/x, which lacks the prefix, so the
     * result is false. A path that cannot be resolved counts as outside.
     */
    private static boolean isWithinDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return path.equals(basePath) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Writes the text as UTF-8 to <storage root>/<titleid>/<filename>, replacing any existing
     * content. titleid may contain slashes, giving nested folders that mkdirs creates.
     */
    public void saveutfexternal(String text,String filename,String titleid){
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File (sdCard.getAbsolutePath() + "/"+titleid);
            File file = new File(dir, filename);
            // A path outside the storage root is raised as FileNotFoundException, so it ends in
            // the same toast as a missing permission.
            if (!isWithinDirectory(sdCard, file)) {throw new FileNotFoundException(filename);}
            dir.mkdirs();
            FileOutputStream outputStream = new FileOutputStream(file);
            byte[] bytes = text.getBytes("UTF-8");outputStream.write(bytes);outputStream.close();
        } catch (FileNotFoundException e) {Toast.makeText(MainActivity.this, "Unable to save text. Please ensure that external write storage permission is granted to this app under Settings => Apps.",Toast.LENGTH_LONG).show();
        } catch (IOException e) {Toast.makeText(MainActivity.this, "Unable to save text. Please ensure that external write storage permission is granted to this app under Settings => Apps.",Toast.LENGTH_LONG).show();}
    }
    /**
     * Uses the same path check and messages as saveutfexternal, but opens the file in append mode.
     * New text is added after the existing content, and the file is created if it is absent.
     */
    public void appendutfexternal(String text,String filename,String titleid){
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File (sdCard.getAbsolutePath() + "/"+titleid);
            File file = new File(dir, filename);
            if (!isWithinDirectory(sdCard, file)) {throw new FileNotFoundException(filename);}
            dir.mkdirs();
            FileOutputStream outputStream = new FileOutputStream(file, true);
            byte[] bytes = text.getBytes("UTF-8");
            outputStream.write(bytes);outputStream.close();
        } catch (FileNotFoundException e) {Toast.makeText(MainActivity.this, "Unable to save text. Please ensure that external write storage permission is granted to this app under Settings => Apps.",Toast.LENGTH_LONG).show();
        } catch (IOException e) {Toast.makeText(MainActivity.this, "Unable to save text. Please ensure that external write storage permission is granted to this app under Settings => Apps.",Toast.LENGTH_LONG).show();}
    }
    /**
     * Deletes <storage root>/<titleid>/<filename>. A path outside the storage root, or a delete
     * that fails, returns without any notice.
     */
    public void deleteutfexternal(String text,String filename,String titleid){
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File (sdCard.getAbsolutePath() + "/"+titleid);
        File file = new File(dir, filename);
        if (!isWithinDirectory(sdCard, file)) {return;}
        file.delete();
    }
    /**
     * Reads the file as UTF-8 line by line and joins the lines with "\r\n", so a file without a
     * final newline still gains one. A rejected path, a missing file or any read error returns
     * what was read so far, usually "".
     */
    public String readutfexternal(String filename,String titleid){
        String result="";
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File (sdCard.getAbsolutePath() + "/"+titleid);
        File file = new File(dir, filename);
        if (!isWithinDirectory(sdCard, file)) {return result;}
        try {
            BufferedReader in = new BufferedReader( new InputStreamReader(new FileInputStream(file.getAbsolutePath()), "UTF-8")); String str;
            while ((str = in.readLine()) != null) {result=result+str+"\r\n";}
            in.close();
        } catch (UnsupportedEncodingException e) {} catch (IOException e) {} catch (Exception e) {}
        return result;
    }
    /**
     * Returns the entry names of <storage root>/<titleid> between slashes; for example, files
     * a.txt and b.txt give "/a.txt/b.txt/". An empty folder or a rejected path gives "/". A folder
     * that does not exist makes listFiles return null, and the loop's exception is shown as an
     * error toast while "/" is still returned.
     */
    public String listdirectory(String titleid){
        String result="/";File[] files;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File (sdCard.getAbsolutePath() + "/"+titleid);
        if (!isWithinDirectory(sdCard, dir)) {return result;}
        files = dir.listFiles();
        try {for(int i=0;i<files.length;i++){result=result+files[i].getName()+"/";}
        } catch (Exception e) { Toast.makeText(this, "ERROR>"+e.getMessage(), Toast.LENGTH_LONG).show();}
        return result;
    }
    /**
     * Writes to the app's private storage with MODE_PRIVATE, replacing the file; getBytes() uses
     * the platform default charset.
     */
    public void saveansiinternal(String text,String filename){
        try {
            FileOutputStream outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
            byte[] bytes = text.getBytes();outputStream.write(bytes);outputStream.close();
        } catch (FileNotFoundException e) {} catch (IOException e) {e.printStackTrace();}
    }
    /**
     * Reads the private file byte by byte and turns each byte into one char in the range 0-255. A
     * missing file yields an empty string.
     */
    public String readansiinternal(String filename){
        String result="";FileInputStream fin;int c;
        try {
            fin = openFileInput(filename);
            while((c=fin.read())!=-1){result=result+Character.toString((char)c);}
            fin.close();
        } catch (FileNotFoundException e) {} catch (IOException e) {e.printStackTrace();}
        return result;
    }
    /**
     * Bridge object the page reaches as Android; its methods forward to the activity's helpers and
     * share its fields and files. Calls from script arrive on a WebView thread rather than the UI
     * thread, which is why navigation is posted with runOnUiThread.
     */
    public class WebAppInterface {
        private static final String ENCODING = "UTF-8";
        /**
         * Intent for SpeechService, built once per bridge object and passed to Utils1 on each
         * read-aloud call.
         */
        Intent speechIntent = new Intent(MainActivity.this, SpeechService.class);
        Context mContext;
        WebAppInterface(Context c) {mContext = c;

        }
        /**
         * Posts a fixed JSON body with storyid "123" to the URL, formatted by
         * Utils1.buildPostParameters, and returns the response with its line breaks removed.
         * Status codes of 400 and above are read from the error stream, so server errors also come
         * back as text. JSON or I/O failures return the exception's toString.
         */
        @JavascriptInterface
        public String httppost(String purl) {
            String response = "";
            HttpURLConnection urlConnection = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("storyid", "123");

                String requestBody = Utils1.buildPostParameters(jsonBody);
                urlConnection = Utils1.makeRequest("POST", purl, null, "application/json", requestBody);
                // handle the response
                InputStream inputStream;
                // get stream
                if (urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));String temp;
                while((temp = bufferedReader.readLine())!=null){response+=temp;}
            } catch (JSONException | IOException e) {
                response = e.toString();
            } finally {
                // Runs on every path once a connection exists, including after a read failure.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }
        /**
         * Loads the text of <storage root>/<titleid>/<psubfolder>/<pfilename>.txt through
         * storetxt, then packs it with the other fields into a JSON body. The body is posted and
         * the response handled as in httppost. A file that cannot be read sends an empty txtstory
         * instead of failing.
         */
        @JavascriptInterface
        public String httpformpost(String purl,String pstoryid,String pauthoruniqid,String pauthorname,String pposttype,String ppostref,String pfilename,String ptags,String ptitleid,String psubfolder) {
            String response = "";
            HttpURLConnection urlConnection = null;
            String filecontent=storetxt("gettxt",pfilename,"",ptitleid+"/"+psubfolder);
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("storyid", pstoryid);
                jsonBody.put("storytitle", pfilename);
                jsonBody.put("tags", ptags);
                jsonBody.put("authoruniqid", pauthoruniqid);
                jsonBody.put("authorname", pauthorname);
                jsonBody.put("posttype", pposttype);
                jsonBody.put("postref", ppostref);
                jsonBody.put("txtstory", filecontent);
                String requestBody = Utils1.buildPostParameters(jsonBody);
                urlConnection = Utils1.makeRequest("POST", purl, null, "application/json", requestBody);
                // handle the response
                InputStream inputStream;
                // get stream
                if (urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));String temp;
                while((temp = bufferedReader.readLine())!=null){response+=temp;}
            } catch (JSONException | IOException e) {
                response = e.toString();
            }
            finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }
        /**
         * On API 22 and below storage permissions are granted at install time, so this returns
         * true without checking. From API 23 on the answer comes from hasPermissions.
         */
        @JavascriptInterface
        public boolean hasallpermissions(){
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            }else{return true;}
            if (hasPermissions(requiredPermissions)){
                return true;
            }else{
                return false;
            }
        }
        /**
         * From API 23 on, if any storage permission is missing, shows a hint and opens the app's
         * settings page so the user can grant it; below that it does nothing.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @JavascriptInterface
        public void setpermissions(){
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            }else{return;}
            if (!hasPermissions(requiredPermissions)){
                Toast.makeText(MainActivity.this, "Please grant all Permissions",Toast.LENGTH_LONG).show();
                goToSettings();
            }
        }
        @JavascriptInterface
        public void playmp3(String filename) {
            Uri mp3uri = Uri.parse("android.resource://"+getPackageName()+"/raw/"+filename);
            MediaPlayer mPlayer = MediaPlayer.create(mContext, mp3uri);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {public void onCompletion(MediaPlayer mp) {mp.release();}});
            mPlayer.start();
        }
        @JavascriptInterface
        public String getappversion() {
            // Fixed version string reported to the page; it is not read from the package.
            return "1.0.3";
        }
        /**
         * Passes on Utils1's result as an int; su_storetxt treats 1 as permission to go ahead.
         */
        @JavascriptInterface
        public int issuperuser() {
            return Utils1.isSuperUser(MainActivity.this);
        }
        @JavascriptInterface
        public void toast(String datastr) {Toast.makeText(MainActivity.this, datastr,Toast.LENGTH_SHORT).show();}
        @JavascriptInterface
        public int getwindowinnerHeight(){return webviewheight;}
        @JavascriptInterface
        public void longtoast(String datastr) {Toast.makeText(MainActivity.this, datastr,Toast.LENGTH_LONG).show();}
        /**
         * Both methods hand the text and language code to Utils1 along with the shared speech
         * intent; they differ only in which Utils1 routine runs.
         */
        @JavascriptInterface
        public void readtext(String datastr,String langcode) {Utils1.readtext(MainActivity.this,speechIntent,datastr,langcode);}
        @JavascriptInterface
        public void readtextjava(String datastr,String langcode) {Utils1.readtextjava(MainActivity.this, speechIntent,datastr,langcode);}
        @JavascriptInterface
        public String lsdir(String dirname) {return listdirectory(dirname);}
        /**
         * Runs the same operations as storetxt, but only when Utils1.isSuperUser returns 1.
         * Otherwise every option is ignored and "" is returned; only gettxt ever returns content.
         */
        @JavascriptInterface
        public String su_storetxt(String option,String key,String txt,String titleid) {
            if(Utils1.isSuperUser(MainActivity.this)==1){
                if(option.equals("settxt")){
                    saveutfexternal(txt,key+".txt",titleid);
                }else
                    if(option.equals("gettxt")){
                        return readutfexternal(key+".txt",titleid);
                    }else
                        if(option.equals("addtxt")){
                            appendutfexternal(txt,key+".txt",titleid);
                        }else
                            if(option.equals("deltxt")){
                                deleteutfexternal(txt,key+".txt",titleid);
                            }
            }
            return "";

        }
        /**
         * Dispatches on option for the file <storage root>/<titleid>/<key>.txt, always appending
         * ".txt" to the key. settxt overwrites, addtxt appends, deltxt deletes and gettxt returns
         * the content. Unknown options do nothing, and every option except gettxt returns "".
         */
        @JavascriptInterface
        public String storetxt(String option,String key,String txt,String titleid) {
                if(option.equals("settxt")){
                    saveutfexternal(txt,key+".txt",titleid);
                }else
                    if(option.equals("gettxt")){
                        return readutfexternal(key+".txt",titleid);
                    }else
                        if(option.equals("addtxt")){
                            appendutfexternal(txt,key+".txt",titleid);
                        }else
                            if(option.equals("deltxt")){
                                deleteutfexternal(txt,key+".txt",titleid);
                            }
            return "";
        }

        /**
         * From LOLLIPOP on it ignores the option and returns a marker that tells the page to use
         * HTML local storage. Earlier versions keep one value in the private file cookie.txt
         * through set and get, or show datastr as a short or long toast.
         */
        @JavascriptInterface
        public String cookie(String option,String datastr) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return "use_html_local_storage";
            } else {
                if(option.equals("set")){
                    saveansiinternal(datastr,"cookie.txt");
                }else
                    if(option.equals("get")){
                        return readansiinternal("cookie.txt");
                    }else
                        if(option.equals("toast")) {
                            Toast.makeText(MainActivity.this, datastr,Toast.LENGTH_SHORT).show();
                        }else
                            if(option.equals("longtoast")) {
                            Toast.makeText(MainActivity.this, datastr,Toast.LENGTH_LONG).show();
                            }
            }
            return "";
        }
        /**
         * Private-file access by option: set and get write and read the named file, and readurl
         * returns the text at the URL in datastr without saving it. setfromurl downloads that URL
         * into the file and then reads it back. A failed download is silent, so the read-back
         * returns whatever the file holds afterwards.
         */
        @JavascriptInterface
        public String ansifile(String option,String filename,String datastr) {
            if(option.equals("set")){
                saveansiinternal(datastr,filename);
            }else
                if(option.equals("get")){
                    return readansiinternal(filename);
                }else
                    if(option.equals("setfromurl")){
                        savetofilefromurl(filename,datastr);
                        return readansiinternal(filename);
                    }else
                        if(option.equals("readurl")) {
                            return readurl(datastr);
                        }
            return "";
        }
        /**
         * Reloads the address last stored in murlstr; the load is posted to the UI thread because
         * WebView calls must run there.
         */
        @JavascriptInterface
        public void location_reload(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myWebView = findViewById(R.id.webView);
                myWebView.loadUrl(murlstr);
            }
          });
        }
        /**
         * Loads purl in the WebView only if it is a file URL whose path lies in the start page's
         * folder, /android_asset; any other address goes to openbrowser. For example, a file URL
         * with path /android_asset/help.html loads here, while an https address opens outside the
         * app. Canonical resolution collapses the extra leading slash added to the path.
         */
        @JavascriptInterface
        public void windowlocationset(String purl){
        // Only the app's own pages get the bridge; other addresses open in the browser.
        Uri puri = Uri.parse(purl);
        if (!"file".equals(puri.getScheme()) || !isWithinDirectory(new File(Uri.parse(mainhtml).getPath()).getParentFile(), new File("/"+puri.getPath()))) {openbrowser(purl);return;}
        // Stored before the load is posted, so both the runnable and any later location_reload use
        // this address.
        murlstr=purl;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myWebView = findViewById(R.id.webView);
                myWebView.loadUrl(murlstr);
            }
          });
        }
        /**
         * Hands any address to the system viewer. If no app can handle it, startActivity throws
         * ActivityNotFoundException.
         */
        @JavascriptInterface
        public void openbrowser(String purl){ Intent i = new Intent(Intent.ACTION_VIEW); i.setData(Uri.parse(purl));startActivity(i);}
    }
}
