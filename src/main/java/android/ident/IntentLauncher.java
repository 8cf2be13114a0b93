/*
 * Starts external activities (camera, gallery picker, browser) and routes their results back.
 * launchForResult stores a PendingResult under a fresh request code in a static map. The host
 * activity must forward onActivityResult here, which removes the entry, lets its listener parse
 * the returned Intent and then passes that listener to the ResultRequest. URLs containing a listed
 * pattern open directly in a browser. Others load in a WebView until a redirect reaches a listed
 * pattern or ten seconds pass.
 */
package android.ident;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.serial.ObjectList;
import start.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class IntentLauncher {
    /**
     * Shared by all launcher instances, so one instance's request codes never collide with
     * another's pending entries.
     */
    private static HashMap<Integer, PendingResult> pendingResults = new HashMap<Integer, PendingResult>();
    static int requestCounter = 0;
    private Activity activity;
    /**
     * These are substrings, not hosts: isTrustedUrl matches when any of them appears anywhere in
     * the URL.
     */
    private Set<String> trustedHosts = new HashSet<String>(Arrays.asList(
            "market://details?id=",
            "play.google.com/store/apps/details?id=",
            "vk.com/demopage",
            "twitter.com/demopage",
            "facebook.com/demopage",
            "fb.com/demopage"
    ));

    public IntentLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Codes cycle through 0 to 99999 and skip any still pending, so a pending code is never
     * reused. For example, a counter at 99999 wraps to 0.
     */
    private void launchForResult(Intent intent, ResultRequest request, ResultListener listener) {
        requestCounter = (requestCounter + 1) % 100000;
        while (pendingResults.containsKey(requestCounter))
            requestCounter = (requestCounter + 1) % 100000;
        pendingResults.put(requestCounter, new PendingResult(this, request, listener));
        activity.startActivityForResult(intent, requestCounter);
    }

    /**
     * The WebView is built on the UI thread. The redirect callback, the watchdog thread and the
     * timeout runnable share the loading flag, and whichever of the first and last clears it opens
     * the browser.
     */
    private void loadInWebView(final String url) {
        try {
            MainActivity.instance.runOnUiThread(new Runnable() {
                long startTime;
                // volatile because the watchdog thread reads it while the UI thread writes it.
                volatile boolean loading;
                long timeout = 10000;

                @Override
                public void run() {
                    startTime = System.currentTimeMillis();
                    final WebView webView = new WebView(MainActivity.instance);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {

                        }


                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning false lets the WebView keep following redirects that don't
                            // match. On a match, loading stops and the URL goes to an external
                            // handler instead.
                            if (isTrustedUrl(url)) {
                                webView.stopLoading();
                                loading = false;

                                openInBrowser(url);

                            }
                            return false;
                        }

                    });
                    MainActivity.instance.beforeWebLoad();
                    loading = true;

                    webView.loadUrl(url);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Polls every 500 ms against the 10000 ms timeout, so the fallback
                                // fires at the first poll after about ten seconds.
                                while (loading) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (loading &&
                                            System.currentTimeMillis() - startTime > timeout) {
                                        MainActivity.instance.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Rechecked on the UI thread because a redirect may
                                                // clear the flag after the watchdog tested it. The
                                                // watchdog can also post this runnable again before
                                                // the flag clears.
                                                if (!loading)
                                                    return;
                                                webView.stopLoading();
                                                loading = false;

                                                openInBrowser(url);
                                                Toast.makeText(MainActivity.instance, "Выберите браузер...", Toast.LENGTH_SHORT).show();

                                            }
                                        });

                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the names of device accounts that match the platform email pattern, as strings in an
     * ObjectList; the list is empty if none match.
     */
    public ObjectList getEmailAccounts() {
        ObjectList list = new ObjectList();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(activity).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                list.addString(account.name);
            }
        }
        return list;
    }

    /**
     * Does nothing on devices without a camera feature. The camera app is asked to write the photo
     * to a timestamped file on external storage, which UriImageLoader reads once a RESULT_OK
     * arrives.
     */
    public void launchCamera( final ResultRequest target) {
        try {
            final PackageManager packageManager = activity.getPackageManager();
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
                return;
            Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Pic" + System.currentTimeMillis() + ".jpg"));

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            launchForResult(takePictureIntent,target,  new UriImageLoader(imageUri, activity));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTextInput(final ResultRequest request, String currentText, boolean password) {
        activity.runOnUiThread(new InputDialog(request, currentText, password));
    }

    public void openUrl(String url) {
        if (isTrustedUrl(url)) {
            openInBrowser(url);
        } else {
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.instance, "Ожидайте переход в GooglePlay...", Toast.LENGTH_SHORT).show();
                }
            });
            loadInWebView(url);
        }
    }

    /**
     * Returns false for codes not started here so the host can handle them. The listener runs
     * before request.start, so the request receives already-parsed data.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        PendingResult r = pendingResults.get(requestCode);
        if (r == null)
            return false;
        pendingResults.remove(requestCode);
        r.listener.onResult(resultCode, data);
        r.request.start(r.listener);
        return true;
    }

    /**
     * The gallery returns the chosen image's URI in the result Intent, and GalleryImageLoader
     * opens that URI.
     */
    public void pickImage(final ResultRequest target)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent chooser = Intent.createChooser(intent, "Please, select Gallery.");
            launchForResult(chooser,target, new GalleryImageLoader(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openInBrowser(String url) {
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(MainActivity.instance, "browser error", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public boolean isTrustedUrl(String url) {
        Iterator<String> iter = trustedHosts.iterator();
        while (iter.hasNext()) {
            if (url.contains(iter.next())) {
                return true;
            }
        }
        return false;
    }
}
