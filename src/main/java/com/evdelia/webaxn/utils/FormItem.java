/*
 * A plain holder, filled by the caller and read when the form payload is built.
 */
package com.evdelia.webaxn.utils;

/**
 * One item a form submit sends: a field name, or a %variable% or %nsi://...% key, with whether
 * its value is encrypted on the client and whether a marker follows it.
 */
public class FormItem {
    public String key;
    public boolean secure;
    public boolean flagged;
}
