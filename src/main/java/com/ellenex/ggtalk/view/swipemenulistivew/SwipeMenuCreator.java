package com.ellenex.ggtalk.view.swipemenulistivew;

/**
 * 滑动菜单的活动回调，类似事件机制
 * The Callback of create menu for each ListView item.
 */
public interface SwipeMenuCreator {

    /**
     * Called once for each list item to fill in that item's menu.
     */
    void create(SwipeMenu menu);

}
