/*
 * Feeds the page's load progress (0 to 100) into MainActivity's progress bar; MainWebViewClient
 * shows and hides the bar.
 */
package shared;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorrerex.fbbrowser.MainActivity;

public final class MainWebChromeClient extends WebChromeClient {

    private final MainActivity main;

    public MainWebChromeClient(MainActivity main) {
        this.main = main;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        main.progressBar.setProgress(newProgress);
    }
}
