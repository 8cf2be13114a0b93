package android.ident;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow that also remembers the WebView that loads a page, so a test can play the page's redirect */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {
    /**
     * This field is static and holds the most recent WebView of any instance to load a URL.
     */
    static WebView loaded;
    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // The parent records the URL first, so getLastLoadedUrl still answers.
        super.loadUrl(url);
        loaded = real;
    }
}
