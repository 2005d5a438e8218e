// Stand-in for baoyz SwipeMenuListView (not on a public registry): fills the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
