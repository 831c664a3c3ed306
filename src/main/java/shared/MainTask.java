/*
 * Runnable for MainActivity. Action 3 loads Google's start page. Action 4 calls
 * enableProxy(false), but only if the proxy is still enabled when the task runs.
 */
package shared;

import com.dorrerex.fbbrowser.MainActivity;

public final class MainTask implements Runnable {

    private final MainActivity main;
    private final int action;

    public MainTask(MainActivity main, int action) {
        this.main = main;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 3) {
            main.openUrl("https://www.google.com/");
        } else if (action == 4 && main.isProxyEnabled()) {
            main.enableProxy(false);
        }
    }
}
