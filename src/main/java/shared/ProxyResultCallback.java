/*
 * Runs once a proxy override has been set or cleared. Action 1 marks the proxy active and any
 * other value marks it inactive. It then optionally toasts the new state and always reloads the
 * page.
 */
package shared;

import android.widget.Toast;

import com.dorrerex.fbbrowser.MainActivity;
import com.dorrerex.fbbrowser.R;

public final class ProxyResultCallback implements Runnable {

    private final MainActivity main;
    private final boolean showToast;
    private final int action;

    public ProxyResultCallback(MainActivity main, boolean showToast, int action) {
        this.main = main;
        this.showToast = showToast;
        this.action = action;
    }

    @Override
    public void run() {
        main.proxyActive = action == 1;
        if (showToast) {
            Toast.makeText(main, main.proxyActive ? R.string.nav_proxy_on : R.string.nav_proxy_off, Toast.LENGTH_SHORT).show();
        }
        // The reload runs after proxyActive is updated, so load errors are judged against the new
        // state.
        main.webView.reload();
    }
}
