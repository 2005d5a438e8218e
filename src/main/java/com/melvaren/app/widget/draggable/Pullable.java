package com.melvaren.app.widget.draggable;

/**
 * 可下拉的内容：列表滚到顶时，外层布局才接手下拉。
 */
public interface Pullable {

    boolean canPull();
}
