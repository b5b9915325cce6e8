package com.evdelia.webaxn.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Vector;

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

/**
 * Runs one action string: reads step, limit and target from it, steps the target field's value,
 * then hands the action to the callback.
 */
public class ActionRunner {

    private Context context;
    private ItemCallback actionHandler;
    private AppState pageManager;
    private FormState session;
    private UiNode page;
    private PageHolder screen;
    public String target;
    public int limit;
    public int step;
    private HashMap<String, String> params;
    private static ActionRunner instance;



    public ActionRunner(Context context) {
        this.context = context;
    }

    /**
     * Lazily created shared instance; the context from the first call is kept and later contexts
     * are ignored.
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
     * null or empty gives null. session must be set first.
     */
    public String resolveValue(String arg) {
        String value = null;
        if (!TextUtils.isEmpty(arg)) {
            if (arg.startsWith("$") && arg.endsWith("$")) {
                String evalstr = arg.substring(1, arg.length() - 1);
                UiNode qE = null;
                if ((session.getPage() != null)) {
                    qE = session.getPage().findChild(evalstr, (Vector) null);
                    if (qE != null && qE.view != null) {
                        if (qE.view instanceof EditElement) {
                            value = computeNextValue((((EditElement) qE.view).getValue()));
                            ((EditElement) qE.view).setValue(value);
                            ((EditElement) qE.view).setCursorPosition(value.length());
                        } else if (qE.view instanceof DisplayItem) {
                            value = computeNextValue((((DisplayItem) qE.view).getValue()));
                            ((DisplayItem) qE.view).setValue(value);
                            ((DisplayItem) qE.view).setCursorPosition(value.length());
                        } else if (qE.view instanceof TextItemView || qE.view instanceof ImageTextElement || qE.view instanceof TextElement) {
                            value = qE.scheme;
                        }
                    } else if (session.getPage().properties != null) {
                        value = session.getPage().properties.get(evalstr);
                    }
                }
            } else
                value = arg;
        }
        return value;
    }

    public void execute(UiNode page, PageHolder holder, ItemCallback actionCallback, AppState pageManager, FormState formState, String data) {
        this.page = page;
        this.screen = holder;
        this.actionHandler = actionCallback;
        this.pageManager = pageManager;
        this.session = formState;
        this.target = null;
        this.limit = 0;
        this.step = 0;
        String slabel = null;
        if(params!=null){
            params.clear();
        }
        this.params = ViewUtils.parseParams(data);
        // Step is parsed before limit, so a missing or bad step also leaves limit at 0.
        try {
            step = Integer.parseInt(params.get("step"));
            limit = Integer.parseInt(params.get("limit"));
        } catch (Exception e) {

        }
        // Resolved only after step and limit are read, because resolving steps the value against
        // them.
        target = resolveValue(params.get("target"));
        String act = params.get("action");
        if (!TextUtils.isEmpty(act)) {
            // Nothing runs while the page variable RELAYOUT_FLAG is "1"; with no page there is no flag.
            if ((session.getPage() == null || session.getPage().properties == null || session.getPage().properties.get("RELAYOUT_FLAG") == null || !session.getPage().properties.get("RELAYOUT_FLAG").equals("1"))) {
                // If the callback does not consume the action, it is submitted with the page
                // caption as label, or else the screen caption. Pending work is processed only
                // when the submit returns a positive count.
                if (!actionHandler.handleInternalAction(act, false, this.page, this.screen, this.pageManager, this.session)) {
                    if (page != null)
                        slabel = page.caption;
                    else if (this.screen != null) {
                        slabel = this.screen.caption;
                    }
                    OptionGroup option = ViewUtils.parseOptionGroup(act,
                            pageManager.getGroups());
                    if (option != null)
                        this.pageManager.addGroup(option);
                    if (actionHandler.submitAction(act, false, false, this.pageManager, false, false, slabel, this.session) > 0) {
                        actionHandler.showProgress();
                    }

                }
            }
        }
    }

    /**
     * Empty counts as 0. Step is added only while the value is below limit, and the result is then
     * capped at limit. With step 3 and limit 10, "8" gives "10", "4" gives "7" and "15" gives
     * "10".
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
