/*
 * Runnable for action 15 that routes the launch. It opens MainActivity if a language was ever
 * saved under LocaleHelper's key, and LanguageActivity otherwise. It then finishes the current
 * activity so it leaves the back stack. Other codes do nothing.
 */
package shared;

import android.app.Activity;
import android.content.Intent;

import com.dorrerex.fbbrowser.LanguageActivity;
import com.dorrerex.fbbrowser.MainActivity;

public final class DelayedTask implements Runnable {

    private final int action;
    private final Activity activity;

    public DelayedTask(int action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (action == 15) { // splash done
            boolean chosen = activity.getSharedPreferences(LocaleHelper.PREFS, Activity.MODE_PRIVATE).contains(LocaleHelper.KEY_LANGUAGE);
            activity.startActivity(new Intent(activity, chosen ? MainActivity.class : LanguageActivity.class));
            activity.finish();
        }
    }
}
