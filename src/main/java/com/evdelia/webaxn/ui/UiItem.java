package com.evdelia.webaxn.ui;

/**
 * An item of a page's item list (LayoutNode.items).
 */
public class UiItem {
}
