/*
 * Returns a context whose resources use the language saved by the language screen. If no code is
 * saved, the base context is returned unchanged and the device language applies.
 */
package shared;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper {

    public static final String PREFS = "app_prefs";
    public static final String KEY_LANGUAGE = "language";

    public static Context wrap(Context base) {
        String code = base.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        if (code == null) return base;
        // Copying the current configuration keeps every other setting; only the locale is
        // replaced.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(code));
        return base.createConfigurationContext(config);
    }
}
