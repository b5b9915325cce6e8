/*
 * Runs one action described by a parameter string against a page and its form state. execute
 * stores the page, holder, callback, page manager and form state, parses the data into params and
 * reads step and limit. It then resolves "target" through resolveValue and hands the "action" to
 * the callback, first as an internal action and otherwise as a submission. resolveValue depends on
 * the formState and on the step and limit that execute sets just before it, so it reads stale
 * values if called on its own. getInstance keeps one shared instance, so these fields hold
 * whatever the most recent execute call left.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import com.evdelia.webaxn.ui.DisplayItem;
import com.evdelia.webaxn.ui.EditElement;
import com.evdelia.webaxn.ui.ImageTextElement;
import com.evdelia.webaxn.ui.TextElement;
import com.evdelia.webaxn.ui.TextItemView;

import unnamed.AppState;
import unnamed.FormState;
import unnamed.ItemCallback;
import unnamed.OptionGroup;
import unnamed.UiNode;

public class ActionRunner {

    private Context context;
    private ItemCallback actionHandler;
    private AppState pageManager;
    private FormState formState;
    private UiNode page;
    private PageAction screen;
    /**
     * Reset on every execute; step and limit bound computeNextValue, and target receives the
     * resolved "target" parameter.
     */
    public String target;
    public int limit;
    public int step;
    private HashMap<String, String> params;
    /**
     * Lazily created by getInstance and then reused for the life of the process.
     */
    private static ActionRunner instance;



    public ActionRunner(Context context) {
        this.context = context;
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static ActionRunner getInstance(Context context) {
        if (instance == null) {
            instance = new ActionRunner(context);
        }
        return instance;
    }

    /**
     * A "$name$" argument looks up that node on the current page. Edit and display fields are
     * stepped and written back with the cursor at the end, and text views yield their scheme. A
     * name with no viewed node falls back to page variables. Other text is returned as is, and
     * null or empty gives null. formState must be set first.
     */
    public String resolveValue(String arg) {
        String value = null;
        if (!TextUtils.isEmpty(arg)) {
            if (arg.startsWith("$") && arg.endsWith("$")) {
                // For "$qty$" the node name is "qty".
                String name = arg.substring(1, arg.length() - 1);
                UiNode node = null;
                if ((formState.getPage() != null)) {
                    node = formState.getPage().findChild(name, null);
                    // A node with no view is handled like a missing node and falls back to the
                    // page properties.
                    if (node != null && node.view != null) {
                        if (node.view instanceof EditElement) {
                            // Example: a field holding "3" with step 2 and limit 10 becomes "5",
                            // is written back, and "5" is returned.
                            value = computeNextValue((((EditElement) node.view).getValue()));
                            ((EditElement) node.view).setValue(value);
                            ((EditElement) node.view).setCursorPosition(value.length());
                        } else if (node.view instanceof DisplayItem) {
                            value = computeNextValue((((DisplayItem) node.view).getValue()));
                            ((DisplayItem) node.view).setValue(value);
                            ((DisplayItem) node.view).setCursorPosition(value.length());
                        } else if (node.view instanceof TextItemView || node.view instanceof ImageTextElement || node.view instanceof TextElement) {
                            // Any other view type leaves the value null.
                            value = node.scheme;
                        }
                    } else if (formState.getPage().properties != null) {
                        value = formState.getPage().properties.get(name);
                    }
                }
            } else
                value = arg;
        }
        return value;
    }

    /**
     * Every argument replaces the shared state, so a later resolveValue sees this call's page,
     * form state, step and limit.
     */
    public void execute(UiNode page, PageAction holder, ItemCallback actionCallback, AppState pageManager, FormState formState, String data) {
        this.page = page;
        this.screen = holder;
        this.actionHandler = actionCallback;
        this.pageManager = pageManager;
        this.formState = formState;
        this.target = null;
        this.limit = 0;
        this.step = 0;
        String label = null;
        if(params!=null){
            params.clear();
        }
        this.params = ViewUtils.parseParams(data);
        // step is parsed before limit, so a valid step with a missing or non-numeric limit keeps
        // the step while limit stays 0; a missing step leaves both at 0.
        try {
            step = Integer.parseInt(params.get("step"));
            limit = Integer.parseInt(params.get("limit"));
        } catch (Exception e) {

        }
        // Resolved after step and limit are set, so a "$field$" target is stepped with this call's
        // values.
        target = resolveValue(params.get("target"));
        String act = params.get("action");
        if (!TextUtils.isEmpty(act)) {
            // Nothing runs while the page variable RELAYOUT_FLAG is "1"; with no page there is no flag.
            if ((formState.getPage() == null || formState.getPage().properties == null || formState.getPage().properties.get("RELAYOUT_FLAG") == null || !formState.getPage().properties.get("RELAYOUT_FLAG").equals("1"))) {
                // A true return means the callback handled the action, and nothing below runs.
                if (!actionHandler.handleInternalAction(act, false, this.page, this.screen, this.pageManager, this.formState)) {
                    // The label is the page caption, otherwise the holder caption, otherwise null.
                    if (page != null)
                        label = page.caption;
                    else if (this.screen != null) {
                        label = this.screen.caption;
                    }
                    OptionGroup option = ViewUtils.parseOptionGroup(act,
                            pageManager.getGroups());
                    if (option != null)
                        this.pageManager.addGroup(option);
                    // The progress indicator appears only when submitAction returns a positive
                    // count.
                    if (actionHandler.submitAction(act, false, false, this.pageManager, false, false, label, this.formState) > 0) {
                        actionHandler.showProgress();
                    }

                }
            }
        }
    }

    /**
     * The input must be non-null. An empty string counts as 0, and non-numeric text throws
     * NumberFormatException. The step is added only while the value is below limit, and the result
     * is then clamped. Example: "8" with step 5 and limit 10 becomes 13 and is clamped to "10".
     * "12" is not stepped and also becomes "10".
     */
    public String computeNextValue(String next) {
        int value = 0;
        if (!next.equals(""))
            value = Integer.parseInt(next);
        if (value < limit)
            value += step;
        if (value > limit)
            value = limit;
        return String.valueOf(value);
    }

}
