/*
 * Spinner listener that runs the given task on every selection when its action is 1, and does
 * nothing otherwise. A cleared selection is ignored.
 */
package shared;

import android.view.View;
import android.widget.AdapterView;

public final class SelectionListener implements AdapterView.OnItemSelectedListener {

    private final int action;
    private final Runnable task;

    public SelectionListener(int action, Runnable task) {
        this.action = action;
        this.task = task;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Android also reports the first selection after layout, so the task runs once without any
        // user input.
        if (action == 1) task.run();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
