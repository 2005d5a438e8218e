/*
 * Keeps a lazily created, process-wide list of live activities, newest first, so other code can
 * test whether any remain or finish them all at once.
 */
package com.melvaren.app.application;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;

public class ActivityStack {

    private static ActivityStack instance;
    private LinkedList<Activity> activities = new LinkedList<>();

    private ActivityStack() {

    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.addFirst(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean isEmpty() {
        return this.activities.isEmpty();
    }

    public void finishAll() {
        Activity activity;
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            activity = iterator.next();
            activity.finish();
            // Removing through the iterator while walking avoids ConcurrentModificationException
            // and leaves the list empty when the loop ends.
            iterator.remove();
        }
    }
}
