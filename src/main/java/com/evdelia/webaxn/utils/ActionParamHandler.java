/*
 * Turns a parameter string attached to an action into effects on the current page. handleParams
 * stores the caller's collaborators and parses the string with ViewUtils.parseParams. It then
 * writes the device's MSISDN and e-mail into the fields named by the "msisdn" and "email" entries.
 * Last, it runs the "action" entry, first as an internal action and otherwise as a submitted one.
 * getInstance hands out one shared instance until clear() drops it.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.ui.DisplayItem;
import com.evdelia.webaxn.ui.EditElement;

import java.util.HashMap;

import unnamed.AppState;
import unnamed.FormState;
import unnamed.ItemCallback;
import unnamed.OptionGroup;
import unnamed.UiNode;

public class ActionParamHandler {

    private static ActionParamHandler instance;
    private Context context;

    private UiNode currentItem;
    private AppState session;
    private ItemCallback actionRunner;

    private FormState resolver;
    private PageAction page;
    private HashMap<String, String> params;
    private String ownerName;

    /**
     * The context is used only when the shared instance is first built; later calls return that
     * instance unchanged.
     */
    public static ActionParamHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ActionParamHandler(context);
        }
        return instance;
    }

    public ActionParamHandler(Context context) {
        this.context = context;
    }

    /**
     * Names match with or without $ signs, so "$phone$" and "$phone" both become "phone", and
     * resolver must already be set by handleParams. A page child whose view is a DisplayItem or
     * EditElement takes the value. When the child or its view is missing, a page property of that
     * name is updated if one exists.
     */
    public void setFieldValue(String param, String value) {
        if (param.startsWith("$")) {
            if (param.endsWith("$")) {
                param = param.substring(1, param.length() - 1);
            } else {
                param = param.substring(1, param.length());
            }
        }
        if (!TextUtils.isEmpty(param)) {
            UiNode refItem = resolver.getPage().findChild(param, null);
            if (refItem != null && refItem.view != null) {
                if (refItem.view instanceof DisplayItem) {
                    ((DisplayItem) refItem.view).setValue(value);
                } else if (refItem.view instanceof EditElement) {
                    ((EditElement) refItem.view).setValue(value);
                }
            } else if (resolver.getPage().properties != null && resolver.getPage().properties.containsKey(param)) {
                resolver.getPage().updateProperty(param, value);
            }
        }
    }

    /**
     * Drops the shared instance so the next getInstance builds a new one, and releases the
     * references held by this object.
     */
    public void clear() {
        if (instance != null) {
            instance = null;
        }
        if (params != null) {
            params.clear();
            params = null;
        }
        this.context = null;
        this.actionRunner = null;
        this.currentItem = null;
        this.page = null;
        this.resolver = null;
        this.session = null;
    }

    public void handleParams(String target, ItemCallback actionRunner, AppState sessionState, FormState resolver, UiNode currentItem, PageAction page, ActionContext context) {
        this.actionRunner = actionRunner;
        this.session = sessionState;
        this.resolver = resolver;
        this.currentItem = currentItem;
        this.page = page;

        // The current item's caption takes precedence over the page name as the owner name passed
        // to submitAction.
        if (this.currentItem != null) {
            ownerName = this.currentItem.caption;
        } else if (this.page != null) {
            ownerName = this.page.name;
        }

        if (params != null) {
            params.clear();
        }
        params = ViewUtils.parseParams(target);
        if (params.size() > 0) {
            if (!TextUtils.isEmpty(params.get("msisdn"))) {
                setFieldValue(params.get("msisdn"), DeviceInfo.getMsisdn(this.context));
            }
            if (!TextUtils.isEmpty(params.get("email"))) {
                setFieldValue(params.get("email"), DeviceInfo.getEmail(this.context));
            }

            if (!TextUtils.isEmpty(params.get("action"))) {
                // When handleInternalAction returns false, any option group parsed from the action
                // is first added to the session and the action is then submitted. The progress
                // display is shown only when submitAction returns a positive count.
                if (!this.actionRunner.handleInternalAction(params.get("action"), false, this.currentItem, this.page, this.session, this.resolver)) {
                    OptionGroup group = ViewUtils.parseOptionGroup(params.get("action"), this.session.getGroups());
                    if (group != null) {
                        this.session.addGroup(group);
                    }
                    int count = this.actionRunner.submitAction(params.get("action"), false, false, this.session, false, false, this.ownerName, this.resolver);
                    if (count > 0) {
                        this.actionRunner.showProgress();
                    }
                }
            }
        }
    }
}
