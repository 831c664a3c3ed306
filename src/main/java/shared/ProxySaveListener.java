/*
 * Positive button of the proxy form. It stores every field in MainActivity's preferences, marks
 * the proxy enabled, refreshes the menu title and applies the proxy with enableProxy(true).
 * Nothing is checked here, so empty or malformed values are saved as they are and enabled is set
 * true regardless.
 */
package shared;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorrerex.fbbrowser.MainActivity;

public final class ProxySaveListener implements DialogInterface.OnClickListener {

    private final MainActivity main;
    private final EditText server, port, username, password;
    private final Spinner authMethod, protocol;

    public ProxySaveListener(MainActivity main, EditText server, EditText port, Spinner authMethod,
                             EditText username, EditText password, Spinner protocol) {
        this.main = main;
        this.server = server;
        this.port = port;
        this.authMethod = authMethod;
        this.username = username;
        this.password = password;
        this.protocol = protocol;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Server, port and username are trimmed, while the password is kept exactly as typed,
        // spaces included. The port stays a string. The spinners store their labels, not their
        // positions. One apply() writes all the keys together.
        main.prefs.edit()
            .putString("server", server.getText().toString().trim())
            .putString("port", port.getText().toString().trim())
            .putString("auth_method", authMethod.getSelectedItem().toString())
            .putString("username", username.getText().toString().trim())
            .putString("password", password.getText().toString())
            .putString("protocol", protocol.getSelectedItem().toString())
            .putBoolean("enabled", true)
            .apply();
        // Runs after apply(), whose in-memory update is immediate, so the title and enableProxy
        // already see the new values.
        main.updateProxyMenuTitle();
        main.enableProxy(true);
    }
}
