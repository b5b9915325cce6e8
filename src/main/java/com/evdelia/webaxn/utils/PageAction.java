/*
 * A field bag that the page code fills and reads; nothing here checks or defaults a field, so
 * strings start as null, booleans as false and ints as 0.
 */
package com.evdelia.webaxn.utils;

/**
 * An action a page holds outside its nodes: a menu or dialog button, a page item or a timer's
 * firing. It names what to run (module, action, post action) and where to go (target, url).
 */
public class PageAction {
    public String url;
    public String action;
    public String actionType;
    public String actionName;
    public String moduleName;
    public String postAction;
    public String caption;
    public String name;
    /** A page name, or "Menulist:" with the menu in targetParam. */
    public String target;
    public String targetParam;
    /** A background action saves no state and shows no progress. */
    public boolean background;
    public boolean systemInitiated;
    public int mode;
    public boolean requestMode;
    public String requestFlags;
}
