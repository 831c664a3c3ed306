/*
 * Keeps MainActivity in step with page loads: the URL bar shows each page as it starts, and the
 * progress bar shows on start and hides on finish. Only http and https stay inside the WebView;
 * other schemes are handed to other apps. A main-frame error while the proxy is active opens the
 * proxy failure dialog with the error code.
 */
package shared;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrerex.fbbrowser.MainActivity;

public final class MainWebViewClient extends WebViewClient {

    private final MainActivity main;

    public MainWebViewClient(MainActivity main) {
        this.main = main;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Replaces whatever the user typed with the address now loading.
        main.urlInput.setText(url);
        main.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        main.progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        // false lets the WebView load the page itself. Any other scheme, or none, goes to an
        // intent.
        if ("http".equals(scheme) || "https".equals(scheme)) return false;
        try { // intent:, tel: and the like
            main.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        } catch (ActivityNotFoundException ignored) {}
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors on subresources, and any error while the proxy is off, are ignored.
        if (request.isForMainFrame() && main.proxyActive) {
            main.showProxyFailDialog(String.valueOf(error.getErrorCode()));
        }
    }
}
