/*
 * Drawer menu handler. The proxy toggle turns the proxy off if it is on, opens the form if no
 * server is stored, and otherwise saves it as enabled and applies it. The settings item opens the
 * form. The title is refreshed after every toggle, and the drawer closes for any item.
 */
package shared;

import android.view.MenuItem;

import com.dorrerex.fbbrowser.MainActivity;
import com.dorrerex.fbbrowser.R;
import com.google.android.material.navigation.NavigationView;

public final class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {

    private final MainActivity main;

    public NavigationListener(MainActivity main) {
        this.main = main;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_proxy_toggle) {
            if (main.isProxyEnabled()) {
                main.prefs.edit().putBoolean("enabled", false).apply();
                main.clearProxy(true);
            } else if (!main.hasProxyServerConfig()) {
                main.showProxyDialog();
            } else {
                main.prefs.edit().putBoolean("enabled", true).apply();
                main.enableProxy(true);
            }
            main.updateProxyMenuTitle();
        } else if (item.getItemId() == R.id.nav_proxy_settings) {
            main.showProxyDialog();
        }
        main.drawerLayout.closeDrawer(main.navigationView);
        // true marks the item as selected and the event as handled, even for items matched by
        // neither branch.
        return true;
    }
}
