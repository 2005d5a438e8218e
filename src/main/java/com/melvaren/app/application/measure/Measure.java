/*
 * Holds an integer count and a float weight, set only in the constructor and read back through
 * getters.
 */
package com.melvaren.app.application.measure;

public class Measure {

    private int count;
    private float weight;

    public Measure(int count, float weight) {
        this.count = count;
        this.weight = weight;
    }

    public int getCount() {
        return count;
    }

    public float getWeight() {
        return weight;
    }
}
