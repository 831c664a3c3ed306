/*
 * Turns horizontal flings on the page into history moves: a right swipe goes back and a left swipe
 * goes forward, each only when the WebView has such history.
 */
package shared;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dorrerex.fbbrowser.MainActivity;

public final class MainGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final MainActivity main;

    public MainGestureListener(MainActivity main) {
        this.main = main;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1 can be null, and mostly vertical flings return false so they are not consumed.
        if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) return false;
        if (e2.getX() > e1.getX() && main.webView.canGoBack()) main.webView.goBack();
        if (e2.getX() < e1.getX() && main.webView.canGoForward()) main.webView.goForward();
        // Any horizontal fling is consumed, even when no history move happened.
        return true;
    }
}
