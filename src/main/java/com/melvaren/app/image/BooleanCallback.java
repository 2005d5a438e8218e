/*
 * Callback base whose defaults evaluate to false and ignore results; subclasses override what they
 * need.
 */
package com.melvaren.app.image;

public abstract class BooleanCallback {
    public void onResult(boolean b) {
    }

    public boolean evaluate() {
        return false;
    }
}
