package com.dorrerex.fbbrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.net.URLEncoder;

import shared.LocalProxyServer;
import shared.LocaleHelper;
import shared.MainClickListener;
import shared.MainDialogListener;
import shared.MainGestureListener;
import shared.MainTask;
import shared.MainWebChromeClient;
import shared.MainWebViewClient;
import shared.NavigationListener;
import shared.ProxyResultCallback;
import shared.ProxySaveListener;
import shared.SelectionListener;
import shared.TaskExecutor;
import shared.UrlEditorActionListener;
import shared.ViewToggleTask;

public class MainActivity extends AppCompatActivity {

    // ─── UI ──────────────────────────────────────────────────────────────────
    public WebView        webView;
    public ProgressBar    progressBar;
    public EditText       urlInput;
    public DrawerLayout   drawerLayout;
    public NavigationView navigationView;

    // ─── Proxy state ─────────────────────────────────────────────────────────
    public SharedPreferences prefs;
    public boolean proxyActive = false;
    public final TaskExecutor proxyExecutor = new TaskExecutor(0);

    // ─── Gesture ─────────────────────────────────────────────────────────────
    public GestureDetector gestureDetector;

    public String defaultUserAgent;

    // ─── Proxy bridge ────────────────────────────────────────────────────────
    public LocalProxyServer proxyServer;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    // ─── Lifecycle ───────────────────────────────────────────────────────────

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Warn on launch if there is no internet
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            showNoInternetDialog();
        }

        webView        = findViewById(R.id.webView);
        progressBar    = findViewById(R.id.progressBar);
        urlInput       = findViewById(R.id.etUrl);
        drawerLayout   = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        prefs          = getSharedPreferences("proxy_prefs", Context.MODE_PRIVATE);

        ImageButton btnHome     = findViewById(R.id.btnHome);
        ImageButton btnFacebook = findViewById(R.id.btnFacebook);
        ImageButton btnRefresh  = findViewById(R.id.btnRefresh);
        ImageButton btnCookie   = findViewById(R.id.btnCookie);
        ImageButton btnUid      = findViewById(R.id.btnUid);
        ImageButton btnDelete   = findViewById(R.id.btnDelete);
        ImageButton btnMenu     = findViewById(R.id.btnMenu);
        ImageButton btnGo       = findViewById(R.id.btnGo);

        // ── WebView settings ─────────────────────────────────────────────────
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setSupportZoom(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setLoadsImagesAutomatically(true);
        defaultUserAgent = ws.getUserAgentString();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new MainWebChromeClient(this));
        gestureDetector = new GestureDetector(this, new MainGestureListener(this));
        webView.setOnTouchListener((v, e) -> {
            gestureDetector.onTouchEvent(e);
            return false;
        });

        // ── Buttons ──────────────────────────────────────────────────────────
        btnHome.setOnClickListener(new MainClickListener(this, 7));
        btnFacebook.setOnClickListener(new MainClickListener(this, 12));
        btnRefresh.setOnClickListener(v -> webView.reload());
        btnCookie.setOnClickListener(new MainClickListener(this, 0));
        btnUid.setOnClickListener(new MainClickListener(this, 1));
        btnDelete.setOnClickListener(new MainClickListener(this, 2));
        btnGo.setOnClickListener(v -> submitUrlFromInput());
        btnMenu.setOnClickListener(new MainClickListener(this, 4));

        // Shortcut buttons (in NavigationView)
        TextView btnFbBase  = findViewById(R.id.btnFbBase);
        TextView btnFbLimited = findViewById(R.id.btnFbLimited);
        TextView btnFbBeta = findViewById(R.id.btnFbBeta);
        TextView btnIgMe = findViewById(R.id.btnIgMe);

        btnFbBase.setOnClickListener(new MainClickListener(this, 5));
        btnFbLimited.setOnClickListener(new MainClickListener(this, 6));
        btnFbBeta.setOnClickListener(new MainClickListener(this, 8));
        btnIgMe.setOnClickListener(new MainClickListener(this, 11));

        urlInput.setOnEditorActionListener(new UrlEditorActionListener(this));

        // ── Navigation drawer ────────────────────────────────────────────────
        navigationView.setNavigationItemSelectedListener(new NavigationListener(this));
        updateProxyMenuTitle();

        webView.post(new MainTask(this, 3));

        new Handler(Looper.getMainLooper()).postDelayed(new MainTask(this, 4), 2000);
    }

    public final void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_internet_title);
        builder.setMessage(R.string.no_internet_message);
        builder.setPositiveButton(R.string.retry, new MainDialogListener(this, 1));
        builder.setNegativeButton(R.string.exit, new MainDialogListener(this, 2));
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public final void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView, true);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exit_title);
            builder.setMessage(R.string.exit_message);
            builder.setPositiveButton(R.string.exit_yes, new MainDialogListener(this, 0));
            builder.setNegativeButton(R.string.exit_no, null);
            builder.show();
        }
    }

    // ─── Proxy helpers ───────────────────────────────────────────────────────

    public final void clearProxy(final boolean showToast) {
        stopLocalProxy();
        try {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
                ProxyController.getInstance()
                    .clearProxyOverride(proxyExecutor, new ProxyResultCallback(this, showToast, 0));
            }
        } catch (Exception ignored) {}
    }

    public final void enableProxy(final boolean showToast) {
        try {
            if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
                disableProxyWithToast(getString(R.string.toast_proxy_unsupported));
                return;
            }

            String proxyRule;
            stopLocalProxy();

            if (usesAuthenticatedSocks()) {
                // Authenticated SOCKS goes through a local HTTP bridge
                String host     = prefs.getString("server", "").trim();
                int    port     = Integer.parseInt(prefs.getString("port", "0").trim());
                String username = prefs.getString("username", "").trim();
                String password = prefs.getString("password", "");
                proxyServer = new LocalProxyServer();
                int localPort = proxyServer.start(host, port, username, password);
                proxyRule = "http://127.0.0.1:" + localPort;
            } else {
                proxyRule = buildProxyUrl();
            }

            if (proxyRule == null) {
                disableProxyWithToast(getString(R.string.toast_proxy_invalid));
                return;
            }

            ProxyConfig proxyConfig = new ProxyConfig.Builder()
                .addProxyRule(proxyRule)
                .addBypassRule("<local>")
                .build();

            ProxyController.getInstance()
                .setProxyOverride(proxyConfig, proxyExecutor, new ProxyResultCallback(this, showToast, 1));

        } catch (Exception e) {
            stopLocalProxy();
            disableProxyWithToast(getString(R.string.toast_proxy_failed_disabled));
        }
    }

    public final void showProxyFailDialog(String errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.proxy_fail_title);
        builder.setMessage(getString(R.string.proxy_fail_message, errorCode));

        builder.setPositiveButton(R.string.proxy_fail_off, new MainDialogListener(this, 4));
        builder.setNegativeButton(R.string.nav_proxy_settings, new MainDialogListener(this, 5));

        builder.show();
    }

    public final boolean isProxyEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    public final boolean hasProxyServerConfig() {
        String server = prefs.getString("server", "");
        String port = prefs.getString("port", "");
        return !server.isEmpty() && !port.isEmpty();
    }

    public final String buildProxyUrl() {
        String protocol = prefs.getString("protocol", "SOCKS5");
        String scheme   = "SOCKS5".equalsIgnoreCase(protocol) ? "socks" : "http";
        String server   = prefs.getString("server", "").trim();
        String port     = prefs.getString("port", "").trim();

        if (server.isEmpty() || port.isEmpty()) return null;

        String authMethod = prefs.getString("auth_method", "None");
        String username   = prefs.getString("username", "").trim();
        String password   = prefs.getString("password", "");

        if ("Username/Password".equals(authMethod) && !username.isEmpty()) {
            if ("socks".equals(scheme)) {
                return scheme + "://" + server + ":" + port;
            }

            String encodedUser = username;
            String encodedPass = password != null ? password : "";
            try { encodedUser = URLEncoder.encode(username, "UTF-8").replace("+", "%20"); }
            catch (Exception ignored) {}
            try { encodedPass = URLEncoder.encode(encodedPass, "UTF-8").replace("+", "%20"); }
            catch (Exception ignored) {}
            return scheme + "://" + encodedUser + ":" + encodedPass + "@" + server + ":" + port;
        }
        return scheme + "://" + server + ":" + port;
    }

    public final boolean usesAuthenticatedSocks() {
        String protocol = prefs.getString("protocol", "SOCKS5");
        String authMethod = prefs.getString("auth_method", "None");
        return "SOCKS5".equalsIgnoreCase(protocol)
            && "Username/Password".equals(authMethod)
            && !prefs.getString("username", "").trim().isEmpty();
    }

    public final void stopLocalProxy() {
        if (proxyServer != null) {
            proxyServer.running.set(false);
            if (proxyServer.serverSocket != null) {
                try {
                    proxyServer.serverSocket.close();
                } catch (IOException ignored) {}
            }
            if (proxyServer.thread != null) {
                proxyServer.thread.interrupt();
            }
            proxyServer = null;
        }
    }

    public final void disableProxyWithToast(String message) {
        prefs.edit().putBoolean("enabled", false).apply();
        updateProxyMenuTitle();
        clearProxy(false);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // ─── Actions ─────────────────────────────────────────────────────────────

    public final void openUrl(String url) {
        webView.getSettings().setUserAgentString(defaultUserAgent);
        webView.loadUrl(url);
        urlInput.setText(url);
    }

    public final void submitUrlFromInput() {
        String input = urlInput.getText().toString().trim();
        if (input.isEmpty()) {
            return;
        }

        String target;
        if (input.startsWith("http://") || input.startsWith("https://")) {
            target = input;
        } else if (input.contains(".") && !input.contains(" ")) {
            target = "https://" + input;
        } else {
            String query;
            try {
                query = URLEncoder.encode(input, "UTF-8");
            } catch (Exception ignored) {
                query = input.replace(" ", "+");
            }
            target = "https://www.google.com/search?q=" + query;
        }

        webView.loadUrl(target);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
        }
    }

    // ─── Proxy dialog ────────────────────────────────────────────────────────

    public final void showProxyDialog() {
        View dv = LayoutInflater.from(this).inflate(R.layout.dialog_proxy, null);

        Spinner  spinnerProtocol   = dv.findViewById(R.id.spinnerProtocol);
        Spinner  spinnerAuth       = dv.findViewById(R.id.spinnerAuthMethod);
        View     layoutAuthFields  = dv.findViewById(R.id.layoutAuthFields);
        EditText etServer          = dv.findViewById(R.id.etProxyServer);
        EditText etPort            = dv.findViewById(R.id.etProxyPort);
        EditText etUsername        = dv.findViewById(R.id.etProxyUsername);
        EditText etPassword        = dv.findViewById(R.id.etProxyPassword);

        ArrayAdapter<CharSequence> protoAdapter = ArrayAdapter.createFromResource(
            this, R.array.proxy_protocols, android.R.layout.simple_spinner_item);
        protoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProtocol.setAdapter(protoAdapter);

        ArrayAdapter<CharSequence> authAdapter = ArrayAdapter.createFromResource(
            this, R.array.proxy_auth_methods, android.R.layout.simple_spinner_item);
        authAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAuth.setAdapter(authAdapter);

        etServer.setText(prefs.getString("server", ""));
        etPort.setText(prefs.getString("port", ""));
        etUsername.setText(prefs.getString("username", ""));
        etPassword.setText(prefs.getString("password", ""));

        String savedProto = prefs.getString("protocol", "SOCKS5");
        for (int i = 0; i < protoAdapter.getCount(); i++)
            if (savedProto.equals(protoAdapter.getItem(i))) { spinnerProtocol.setSelection(i); break; }

        String savedAuth = prefs.getString("auth_method", "None");
        for (int i = 0; i < authAdapter.getCount(); i++)
            if (savedAuth.equals(authAdapter.getItem(i))) { spinnerAuth.setSelection(i); break; }

        ViewToggleTask updateAuthFields = new ViewToggleTask(spinnerAuth, 1, layoutAuthFields);
        updateAuthFields.run();
        spinnerAuth.setOnItemSelectedListener(new SelectionListener(1, updateAuthFields));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.nav_proxy_settings);
        builder.setView(dv);
        builder.setPositiveButton(R.string.save, new ProxySaveListener(this, etServer, etPort, spinnerAuth, etUsername, etPassword, spinnerProtocol));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public final void updateProxyMenuTitle() {
        MenuItem proxyItem = navigationView.getMenu().findItem(R.id.nav_proxy_toggle);
        if (proxyItem != null) {
            proxyItem.setTitle(isProxyEnabled() ? R.string.nav_proxy_on : R.string.nav_proxy_off);
        }
    }

    // ─── Teardown ────────────────────────────────────────────────────────────

    @Override
    public final void onDestroy() {
        stopLocalProxy();
        clearProxy(false);
        super.onDestroy();
    }
}
