/*
 * One listener type serves MainActivity's buttons, with the action code picking the job. It can
 * copy the current page's cookies or its c_user value to the clipboard, delete all cookies and
 * reload, open the drawer, or load a fixed address. For addresses chosen from the drawer, it
 * closes the drawer first. Cookies are looked up for the WebView's current URL on every click,
 * even by actions that don't use them.
 */
package shared;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.dorrerex.fbbrowser.MainActivity;
import com.dorrerex.fbbrowser.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MainClickListener implements View.OnClickListener {

    private final MainActivity main;
    private final int action;

    public MainClickListener(MainActivity main, int action) {
        this.main = main;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        String url = main.webView.getUrl();
        // With no page loaded the URL is null, so cookies is null too; copy then shows the
        // "missing" toast.
        String cookies = url == null ? null : CookieManager.getInstance().getCookie(url);
        // Codes not listed here (3, 9, 10 or any other) do nothing.
        switch (action) {
            case 0: copy(cookies, R.string.toast_cookie_copied, R.string.toast_no_cookie); break;
            case 1: // c_user holds the user id
                // Matches c_user at the start or after a semicolon, so a name such as xc_user is
                // skipped. For example, c_user=42; xs=a yields 42.
                Matcher uid = Pattern.compile("(?:^|;\\s*)c_user=([^;]+)").matcher(cookies == null ? "" : cookies);
                copy(uid.find() ? uid.group(1) : null, R.string.toast_uid_copied, R.string.toast_no_uid);
                break;
            case 2:
                // A null callback means the result of the removal is not reported back.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                main.webView.reload();
                Toast.makeText(main, R.string.toast_cookies_deleted, Toast.LENGTH_SHORT).show();
                break;
            case 4: main.drawerLayout.openDrawer(main.navigationView); break;
            case 7: main.openUrl("https://www.google.com/"); break;
            case 12: main.openUrl("https://m.facebook.com/"); break;
            case 5: openFromDrawer("https://www.facebook.com/"); break;
            case 6: openFromDrawer("https://mbasic.facebook.com/"); break;
            case 8: openFromDrawer("https://beta.facebook.com/"); break;
            case 11: openFromDrawer("https://www.instagram.com/accounts/edit/"); break;
        }
    }

    private void openFromDrawer(String url) {
        main.drawerLayout.closeDrawer(main.navigationView);
        main.openUrl(url);
    }

    private void copy(String text, int copied, int missing) {
        // Null and empty both count as missing: the clipboard keeps its old content and the
        // "missing" toast shows.
        boolean found = text != null && !text.isEmpty();
        if (found) main.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(main, found ? copied : missing, Toast.LENGTH_SHORT).show();
    }
}
