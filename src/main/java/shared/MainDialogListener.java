/*
 * Button listener for MainActivity's dialogs; the action code alone picks the effect and which is
 * ignored. Codes 0 and 2 finish the activity. Code 1 checks the network again and either shows the
 * no-internet dialog again or reloads. Code 4 saves the proxy as disabled and clears it; code 5
 * reopens the proxy form.
 */
package shared;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrerex.fbbrowser.MainActivity;

public final class MainDialogListener implements DialogInterface.OnClickListener {

    private final MainActivity main;
    private final int action;

    public MainDialogListener(MainActivity main, int action) {
        this.main = main;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
            case 2:
                main.finish();
                break;
            case 1: // Retry
                // getActiveNetworkInfo gives null when there is no network, which is treated as
                // offline.
                NetworkInfo network = main.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) main.showNoInternetDialog();
                else main.webView.reload();
                break;
            case 4:
                // The disabled flag is saved before the title refresh and the clear that follow.
                main.prefs.edit().putBoolean("enabled", false).apply();
                main.updateProxyMenuTitle();
                main.clearProxy(true);
                break;
            case 5: main.showProxyDialog(); break;
        }
    }
}
