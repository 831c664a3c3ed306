// Stand-in for the System WebView's proxy override (test class path only): it keeps the last rules
// it was given and runs each callback on the given executor, as the WebView does.
package androidx.webkit;

import java.util.List;
import java.util.concurrent.Executor;

public class ProxyController {

    private static final ProxyController INSTANCE = new ProxyController();

    public List<ProxyConfig.ProxyRule> proxyRules;
    public List<String> bypassRules;

    /**
     * No feature check here, unlike the library, which throws when the WebView lacks proxy
     * override.
     */
    public static ProxyController getInstance() {
        return INSTANCE;
    }

    public void setProxyOverride(ProxyConfig config, Executor executor, Runnable listener) {
        proxyRules = config.getProxyRules();
        bypassRules = config.getBypassRules();
        executor.execute(listener);
    }

    public void clearProxyOverride(Executor executor, Runnable listener) {
        proxyRules = null;
        bypassRules = null;
        executor.execute(listener);
    }
}
