/*
 * Robolectric tests that drive the real activities through clicks, dialogs and drawer menu
 * actions. They check what the WebView was asked to load, the clipboard, toasts, started
 * activities and the proxy override held by the ProxyController stub. After each action the
 * helpers advance the main looper two seconds, so posted and delayed work and executor callbacks
 * have run before anything is asserted. The proxy test needs a microsocks binary on the path and
 * port 21080 free, because its tunnel runs through a real SOCKS5 server.
 */
package com.dorrerex.fbbrowser;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.webkit.ProxyController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private MainActivity main;

    static void idle() {
        // Two seconds of fake time runs anything posted with a shorter delay; Launcher uses this
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    private static String next(Activity activity) {
        // Pops the next started intent. If nothing was started, this throws and the test fails.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private String click(int id) {
        main.findViewById(id).performClick();
        idle();
        // The last URL the shadow WebView was asked to load, or null.
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    /**
     * Clicks a button on the newest dialog, which must be an androidx AlertDialog or the cast
     * fails.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private void assertToast(int text) {
        assertEquals(main.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashOpensLanguageScreenThenTheBrowserInTheChosenLanguage() {
        // No language is saved yet, so the splash opens the language screen.
        assertEquals(LanguageActivity.class.getName(), next(start(SplashActivity.class)));
        LanguageActivity language = start(LanguageActivity.class);
        ((ViewGroup) language.findViewById(R.id.languageGroup)).getChildAt(1).performClick();
        // The second option in languageGroup was picked; Continue saves it and opens the browser.
        language.findViewById(R.id.btnContinue).performClick();
        assertEquals(MainActivity.class.getName(), next(language));
        // With a language saved, the splash goes straight to the browser.
        assertEquals(MainActivity.class.getName(), next(start(SplashActivity.class)));
        // The retry string now resolves in Spanish, so the saved choice reaches MainActivity's
        // resources.
        assertEquals("Reintentar", start(MainActivity.class).getString(R.string.retry));
    }

    @Test
    public void urlBarAndBack() {
        main = start(MainActivity.class);
        // 1 is WebSettings.MIXED_CONTENT_NEVER_ALLOW.
        assertEquals(1, main.webView.getSettings().getMixedContentMode());
        String[] typed = {" ", "https://www.google.com/", "a.io", "https://a.io", "a b", "https://www.google.com/search?q=a+b"};
        for (int i = 0; i < typed.length; i += 2) {
            main.urlInput.setText(typed[i]);
            assertEquals(typed[i + 1], click(R.id.btnGo));
        }
        // Back opens a dialog whose positive button finishes the activity.
        main.onBackPressed();
        press(BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void shortcutsOpenTheirPages() {
        main = start(MainActivity.class);
        // Buttons and pages match by index.
        int[] buttons = {R.id.btnFacebook, R.id.btnFbBase, R.id.btnFbLimited, R.id.btnFbBeta, R.id.btnIgMe, R.id.btnHome};
        String[] pages = {"m.facebook.com/", "www.facebook.com/", "mbasic.facebook.com/", "beta.facebook.com/",
            "www.instagram.com/accounts/edit/", "www.google.com/"};
        for (int i = 0; i < buttons.length; i++) assertEquals("https://" + pages[i], click(buttons[i]));
    }

    @Test
    public void cookieToolsCopyUidAndDelete() {
        main = start(MainActivity.class);
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://www.google.com/", "c_user=42");
        cookies.setCookie("https://www.google.com/", "xs=a");
        click(R.id.btnCookie);
        // Copying the cookies gives the whole cookie header in the order the cookies were set.
        assertEquals("c_user=42; xs=a", clipboard.getPrimaryClip().getItemAt(0).getText());
        click(R.id.btnUid);
        assertEquals("42", clipboard.getPrimaryClip().getItemAt(0).getText());
        click(R.id.btnDelete);
        // After deletion no c_user is left, so the "missing uid" toast shows.
        click(R.id.btnUid);
        assertToast(R.string.toast_no_uid);
    }

    /** Spinner positions, then server, port, user, password. */
    private String saveProxy(int protocol, int login, String... texts) {
        // Opens the form through the menu action without opening the drawer.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_proxy_settings, 0);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) form.findViewById(R.id.spinnerProtocol)).setSelection(protocol);
        ((Spinner) form.findViewById(R.id.spinnerAuthMethod)).setSelection(login);
        // Texts fill the fields in this order, so fewer texts leave the later fields empty.
        int[] fields = {R.id.etProxyServer, R.id.etProxyPort, R.id.etProxyUsername, R.id.etProxyPassword};
        for (int i = 0; i < texts.length; i++) ((EditText) form.findViewById(fields[i])).setText(texts[i]);
        press(BUTTON_POSITIVE);
        // The URL of the first rule the stub was given, or null when the save did not make the
        // proxy active.
        return main.proxyActive ? ProxyController.getInstance().proxyRules.get(0).getUrl() : null;
    }

    private String viaBridge(String request, int answerLength) throws Exception {
        // Writes raw bytes to the local bridge and reads exactly answerLength bytes. The 5-second
        // timeout makes a stuck bridge fail the test instead of hanging it.
        try (Socket s = new Socket("127.0.0.1", main.proxyServer.serverSocket.getLocalPort())) {
            s.setSoTimeout(5000);
            s.getOutputStream().write(request.getBytes());
            return new String(s.getInputStream().readNBytes(answerLength));
        }
    }

    @Test
    public void proxyIsSavedCarriedThroughSocks5AndToggledOff() throws Exception {
        main = start(MainActivity.class);
        // With no server filled in, nothing is applied and the invalid toast shows.
        assertNull(saveProxy(1, 0));
        assertToast(R.string.toast_proxy_invalid);
        // Protocol position 1 gives a rule pointing straight at the server entered.
        assertEquals("http://a.io:80", saveProxy(1, 0, "a.io", "80"));

        String port = "21080", connect = "CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\n\r\n";
        // microsocks gets login u / pw; the sleep gives it time to start listening.
        Process socks = new ProcessBuilder("microsocks", "-i", "127.0.0.1", "-p", port, "-u", "u", "-P", "pw").start();
        Thread.sleep(500);
        try {
            // Protocol position 0 with a login gives a rule at the loopback bridge rather than at
            // the SOCKS server. The CONNECT then tunnels to the SOCKS server itself, so the raw
            // greeting 5, 1, 2 reaches microsocks and its 5, 2 reply comes back. The 39 bytes of
            // the 200 reply plus those 2 make 41.
            assertTrue(saveProxy(0, 1, "127.0.0.1", port, "u", "pw").startsWith("http://127.0.0.1:"));
            // SOCKS5, tunnelled to itself, offers a login
            assertEquals("HTTP/1.1 200 Connection established\r\n\r\n\5\2", viaBridge(connect + "\5\1\2", 41));
        } finally {
            // Destroying the process in finally keeps the server from outliving a failed
            // assertion.
            socks.destroy();
        }
        // The socket is kept before toggling so its closing can be checked afterwards.
        ServerSocket bridge = main.proxyServer.serverSocket;
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_proxy_toggle, 0);
        idle();
        // Toggling with the proxy on clears the override, closes the bridge and marks the proxy
        // inactive.
        assertTrue(ProxyController.getInstance().proxyRules == null && bridge.isClosed() && !main.proxyActive);
        assertToast(R.string.nav_proxy_off);
    }

    @Test
    public void noInternetAtLaunchOffersRetryAndExit() {
        // Starts with no active network.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
            .setActiveNetworkInfo(null);
        main = start(MainActivity.class);
        // Retry with still no network shows the dialog again, then the negative button exits; that
        // makes two dialogs.
        press(BUTTON_POSITIVE);
        press(BUTTON_NEGATIVE);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(main.isFinishing());
    }
}
