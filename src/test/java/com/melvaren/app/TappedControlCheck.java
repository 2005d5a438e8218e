package com.melvaren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowView;

/**
 * A test taps only what a user could tap on a phone (robolectric.properties: w360dp-h640dp): every control a test
 * taps on a screen, dialog or popup is shown, has a width and a height, and, scrolled into view as a user would,
 * stands on the screen. A window that has just opened is drawn first, as the user waits for it. Set in
 * robolectric.properties as the Application's shadow, so that it watches the taps of every test. The window tapped
 * also shows each of its figures with a word (FigureWordCheck).
 */
@Implements(Application.class)
public class TappedControlCheck extends ShadowApplication {

    private static final View.OnClickListener CHECK = view -> {
        if (!view.isAttachedToWindow() && view.getRootView().getParent() != null) {
            shadowOf(Looper.getMainLooper()).idle(); // its window is open but not drawn yet
        }
        if (!view.isAttachedToWindow()) {
            return; // a row a test made with its adapter, in no window
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
            throw new AssertionError(name + " is tapped but a user can't see it: shown " + view.isShown() + ", "
                    + view.getWidth() + "x" + view.getHeight() + " px");
        }
        FigureWordCheck.check(view.getRootView());
    };

    @Implementation
    protected void onCreate() {
        ShadowView.removeGlobalPerformClickListener(CHECK);
        ShadowView.addGlobalPerformClickListener(CHECK);
    }
}
