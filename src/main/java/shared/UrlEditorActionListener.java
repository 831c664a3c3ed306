/*
 * Submits the URL bar when the keyboard's Go or Done action fires, or when a hardware Enter key
 * goes down. Returning true consumes the event; anything else is left to the default handling.
 */
package shared;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorrerex.fbbrowser.MainActivity;

public final class UrlEditorActionListener implements TextView.OnEditorActionListener {

    private final MainActivity main;

    public UrlEditorActionListener(MainActivity main) {
        this.main = main;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            main.submitUrlFromInput();
            return true;
        }
        return false;
    }
}
