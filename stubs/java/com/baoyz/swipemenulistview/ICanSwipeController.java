// Stand-in for baoyz SwipeMenuListView (not on a public registry): an adapter that says which rows
// may open their menu.
package com.baoyz.swipemenulistview;

public interface ICanSwipeController {
    boolean canSwipe(int position);
}
