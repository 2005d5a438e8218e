/*
 * Orders card manifests by their integer manifestTimestamp, newest first, because descending
 * starts as true and nothing in the class changes it. compare casts both arguments and delegates
 * to compareManifestTimestamp, and equal timestamps return 0.
 */
package com.melvaren.app.comparator;

import com.melvaren.lib.modcore.model.CardManifest;

import java.util.Comparator;

public class CardManifestComparator implements Comparator {

    private boolean descending = true;

    @Override
    public int compare(Object o1, Object o2) {
        CardManifest cardManifestOne = (CardManifest) o1;
        CardManifest cardManifestTwo = (CardManifest) o2;

        return compareManifestTimestamp(cardManifestOne, cardManifestTwo);
    }

    public int compareManifestTimestamp(CardManifest left, CardManifest right) {
        int manifestTimestampOne = left.manifestTimestamp;
        int manifestTimestampTwo = right.manifestTimestamp;
        if (manifestTimestampOne == manifestTimestampTwo) {
            return 0;
        } else if (manifestTimestampOne < manifestTimestampTwo) {
            // Example: timestamps 100 and 200 give 1, so the later manifest sorts before the
            // earlier one.
            return descending ? 1 : -1;
        } else {
            return descending ? -1 : 1;
        }
    }
}
