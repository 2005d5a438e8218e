/*
 * A callback for pairing, unpairing or changing the link between a source view and a destination
 * view.
 */
package com.melvaren.app.listener;

import android.view.View;

public interface ViewActionListener {


    void onViewPaired(View source, View destination);

    void onViewUnpaired(View source, View destination);

    void onViewChanged(View source, View destination);


}
