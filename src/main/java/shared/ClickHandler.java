/*
 * Click listener for the language screen. For action 2 (Continue) it saves the activity's selected
 * language code under LocaleHelper's key, opens MainActivity and finishes the language screen, so
 * Back does not return to it. Any other action code does nothing.
 */
package shared;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorrerex.fbbrowser.LanguageActivity;
import com.dorrerex.fbbrowser.MainActivity;

public final class ClickHandler implements View.OnClickListener {

    private final int action;
    private final LanguageActivity activity;

    public ClickHandler(int action, LanguageActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (action == 2) { // Continue
            // apply() updates the in-memory preferences at once, so MainActivity and later
            // launches already see the key when they read it.
            activity.getSharedPreferences(LocaleHelper.PREFS, Context.MODE_PRIVATE).edit()
                .putString(LocaleHelper.KEY_LANGUAGE, activity.selectedLanguageCode).apply();
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
