// Stand-in for the System WebView's feature check (test class path only): the proxy override is there.
package androidx.webkit;

public class WebViewFeature {

    public static boolean isFeatureSupported(String feature) {
        // Fixed answer; the library asks the installed WebView.
        return "PROXY_OVERRIDE".equals(feature);
    }
}
