/*
 * A single-method callback that hands back an untyped result, which the receiver must cast.
 */
package com.melvaren.app.listener;

public interface ResultCallback {

    void onResult(Object result);
}
