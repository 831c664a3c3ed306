/*
 * Runnable for action 1 that shows the given view only while the spinner's selected item reads
 * Username/Password. Otherwise the view is set to GONE, so it takes no space.
 */
package shared;

import android.view.View;
import android.widget.Spinner;

public final class ViewToggleTask implements Runnable {

    private final Spinner spinner;
    private final int action;
    private final View view;

    public ViewToggleTask(Spinner spinner, int action, View view) {
        this.spinner = spinner;
        this.action = action;
        this.view = view;
    }

    @Override
    public void run() {
        if (action == 1) { // proxy login fields
            // String.valueOf turns a null selection into "null", which hides the view instead of
            // throwing.
            boolean login = "Username/Password".equals(String.valueOf(spinner.getSelectedItem()));
            view.setVisibility(login ? View.VISIBLE : View.GONE);
        }
    }
}
