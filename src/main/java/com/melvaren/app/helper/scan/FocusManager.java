/*
 * A process-wide singleton that keeps one bound view focused. bindView makes the view focusable,
 * routes its key events through a forwarding listener, and adds a focus listener that posts
 * requestFocus whenever the view loses focus, unless focusRequested is set. markFocusRequested
 * sets that flag, and restoreFocus clears it and posts requestFocus to the bound view. Both the
 * view and the key listener are held weakly.
 */
package com.melvaren.app.helper.scan;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 管理捕获焦点逻辑。
 */
public class FocusManager {

    private static FocusManager instance;
    private WeakReference<View> focusedView;

    private boolean focusRequested;

    private WeakReference<View.OnKeyListener> weakKeyListener;
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Forwards to the listener held by weakKeyListener and returns false, leaving the key
            // event unconsumed, when none is held.
            if (weakKeyListener != null && weakKeyListener.get() != null) {
                View.OnKeyListener keyListener = weakKeyListener.get();
                if (keyListener != null) {
                    return keyListener.onKey(v, keyCode, event);
                }
            }
            return false;
        }
    };

    private FocusManager() {

    }

    public static FocusManager getInstance() {
        // The instance is created on first call and reused afterwards.
        if (instance == null) {
            instance = new FocusManager();
        }
        return instance;
    }

    public void bindView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(keyListener);
        // This runs before focusedView is replaced, so it clears the flag and posts focus to the
        // previously bound view, if that view is still alive.
        restoreFocus();

        focusedView = new WeakReference<>(view);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                Log.d("ehart", "onFocusChange : hasFocus:" + hasFocus + " ; isRequestFocus:" + focusRequested);
                // The view reclaims focus only when it loses focus and no field has flagged a
                // deliberate request; posting defers this until the current focus change has
                // finished.
                if (!focusRequested && !hasFocus) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            v.requestFocus();
                        }
                    });
                }
            }
        });
    }

    public void markFocusRequested() {
        focusRequested = true;
    }

    public void restoreFocus() {
        focusRequested = false;
        if (focusedView != null && focusedView.get() != null) {
            final View view = focusedView.get();
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocus();
                    }
                });
            }
        }
    }

}
