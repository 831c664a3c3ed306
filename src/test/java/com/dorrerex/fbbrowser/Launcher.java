/*
 * A Robolectric test used as a text-mode run of the app. It launches the app twice from its
 * launcher intent, follows each activity started, and prints every visible text on each screen.
 * Comma-separated labels in the tap system property are clicked in turn whenever a screen starts
 * nothing on its own. The queue carries over from the first launch to the second, and so do the
 * saved preferences. A launch ends when a screen starts nothing and no taps remain.
 */
package com.dorrerex.fbbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.Arrays;

/** Starts the app twice as Android does and prints each screen; see README. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ArrayDeque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("tap", "").split(",")));
        for (int start = 1; start <= 2; start++) {
            System.out.println("start " + start);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                // The started intent is passed on, so each activity sees its extras.
                Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                JobsTest.idle();
                System.out.println("screen: " + screen.getLocalClassName());
                walk(screen.getWindow().getDecorView(), null);
                // Pops taps until the screen starts an activity. A label matching no shown text is
                // used up without any click.
                while ((intent = shadowOf(screen).getNextStartedActivity()) == null && !taps.isEmpty()) {
                    View view = walk(screen.getWindow().getDecorView(), taps.poll());
                    if (view != null) view.performClick();
                    JobsTest.idle();
                }
            }
        }
    }

    /** Prints the texts shown, or finds the view showing one. */
    private static View walk(View view, String find) {
        // Only views on screen count, so hidden ones are neither printed nor tapped.
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            if (find == null) System.out.println("  " + text);
            else if (find.contentEquals(text)) return view;
        }
        View found = null;
        // Depth-first in child order, stopping at the first match, so the earliest view whose text
        // matches is the one tapped.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = walk(((ViewGroup) view).getChildAt(i), find);
        }
        return found;
    }
}
