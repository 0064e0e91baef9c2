package com.ellenex.ggtalk.view.swipemenulistivew;

/**
 * The swipe menu of one list item, which a SwipeMenuCreator fills in. Nothing in the app builds
 * one yet, so it holds no items of its own.
 */
public class SwipeMenu {
}
