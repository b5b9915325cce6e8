/*
 * Handles a click on a form widget, set through withTarget and run later as a Runnable built
 * around an ActionDispatcher. It reads the clicked widget's UiNode. For named depth-4 nodes it
 * first keeps check-box and radio groups consistent, using the FormState maps checkboxOptions,
 * radioOptions and fieldIndex, which group widgets by name. It then tries the node's module or
 * named action, or starts fingerprint sign-in. Failing those, it picks a page to handle internally
 * or submit, or does a local action: open content, close the page, open a URL, exit, or show a
 * popup. It ends with the node's postAction on paths that reach the end.
 */
package com.evdelia.webaxn.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.FingerprintAuthenticator;
import com.evdelia.webaxn.utils.ViewUtils;
import unnamed.AppState;
import unnamed.BufferType;
import unnamed.DataRecord;
import unnamed.FormState;
import unnamed.LayoutNode;
import unnamed.UiNode;

class ClickActionRunner implements Runnable {
    /**
     * Gives access to the owner, whose context, actions, formState and app state are used at every
     * step of run.
     */
    final ActionDispatcher dispatcher;
    /**
     * run calls target.getModel() without a null check, so withTarget must have set a widget
     * before run is invoked.
     */
    BaseWidget target;

    ClickActionRunner(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns this instance rather than a new one, so a second call before run replaces the widget
     * that run will see.
     */
    public Runnable withTarget(BaseWidget wgt) {
        this.target = wgt;
        return this;
    }

    @Override
    public void run() {
        // Without an AppState the click is ignored entirely.
        AppState actionState = this.dispatcher.owner.getAppState();
        if (actionState != null) {
            FormState fState = this.dispatcher.owner.formState;
            // Spinner fields and counter views are excluded, so a click on them does nothing in
            // this runner.
            if (!(this.target instanceof SpinnerField) && !(this.target instanceof CounterView)) {
                UiNode currentNode = this.target.getModel();
                if (currentNode != null) {
                    int i;
                    UiNode element;
                    // Set before any action call below, so those calls run with this node's source
                    // id already stored on the actions object.
                    this.dispatcher.owner.actions.lastSourceId = currentNode.sourceId;
                    if (!TextUtils.isEmpty(currentNode.trackingLabel)) {
                        // An analytics event is sent only when the node carries a non-empty
                        // tracking label, with a value of 0.
                        AnalyticsTracker.getInstance(this.dispatcher.owner.context, TrackerType.APP_TRACKER).sendEvent(AnalyticsTracker.platform, "UserAction", currentNode.trackingLabel, 0L);
                    }
                    String targetPageName = null;
                    // A depth-36 node with an onchange gesture starts with that gesture's target
                    // as the page to open. A failed named action can replace it with the node's
                    // link, and the leftLink/rightLink/link fallback below only runs while it is
                    // still empty.
                    if (currentNode.depth == 36 && (currentNode.gestureActions != null && currentNode.gestureActions.get("onchange") != null)) {
                        targetPageName = currentNode.gestureActions.get("onchange").target;
                    }
                    if (!(WebAxnActivity.getInstance() == null || !(WebAxnActivity.getInstance() instanceof BaseScreen))) {
                        ((BaseScreen) WebAxnActivity.getInstance()).hideSoftKeyboard();
                    }
                    // Group syncing applies only to named depth-4 nodes: columns 2 takes the
                    // check-box path, and columns 3 or 4 the radio path when radioOptions has the
                    // name.
                    if (currentNode.name != null && currentNode.depth == 4) {
                        if (currentNode.columns == 2) {
                            boolean mstate = false;
                            boolean isSelectionOrGroup = false;
                            // isSelectionOrGroup becomes true only when the clicked widget reports
                            // a change of its select-all box. Any other click on a check box falls
                            // to the single-box branch below.
                            if (this.target instanceof SelectionField) {
                                SelectionField selField = (SelectionField) this.target;
                                // changed marks a click that landed on the select-all
                                // box; that box's checked state is then applied to the whole
                                // group.
                                if (selField.changed) {
                                    mstate = selField.checked;
                                    isSelectionOrGroup = true;
                                }
                            } else if (this.target instanceof OptionGroupView) {
                                OptionGroupView group = (OptionGroupView) this.target;
                                if (group.hasUserChange) {
                                    mstate = group.lastChecked;
                                    isSelectionOrGroup = true;
                                    // Cleared so that a later click on this group is read as a
                                    // select-all change only if the widget sets the flag again.
                                    group.hasUserChange = false;
                                }
                            }
                            if (isSelectionOrGroup) {
                                // The "select all" box was toggled: apply its state to every box of the group
                                if (fState.checkboxOptions.containsKey(currentNode.name)) {
                                    // Each record's node owns entries.size() consecutive records,
                                    // so the loop reads only the first record of each widget.
                                    Vector<DataRecord> dRecordList = fState.checkboxOptions.get(currentNode.name);
                                    // A null list means there is nothing to propagate, and the
                                    // click goes straight on to action handling.
                                    if (dRecordList != null) {
                                        int i2 = 0;
                                        while (i2 < dRecordList.size()) {
                                            i = i2 + 1;
                                            element = dRecordList.elementAt(i2).payload;
                                            if (element.view != null) {
                                                int j;
                                                ArrayList<CheckBox> checkBoxes;
                                                // Every box of the widget is set to mstate,
                                                // including its own select-all box, so all groups
                                                // under the name end up with one state.
                                                if (element.view instanceof SelectionField) {
                                                    checkBoxes = ((SelectionField) element.view).getCheckBoxes();
                                                    for (j = 0; j < checkBoxes.size(); j++) {
                                                        checkBoxes.get(j).setChecked(mstate);
                                                    }
                                                } else if (element.view instanceof OptionGroupView) {
                                                    checkBoxes = ((OptionGroupView) element.view).getCheckBoxes();
                                                    for (j = 0; j < checkBoxes.size(); j++) {
                                                        checkBoxes.get(j).setChecked(mstate);
                                                    }
                                                }
                                            }
                                            // Moves to the next widget's first record, i2 +
                                            // entries.size(). With a first node of 3 options, the
                                            // next index read is 3.
                                            i2 = i + (element.entries.size() - 1);
                                        }
                                    }
                                }
                            } else {
                                // A single box was toggled: keep the group's "select all" box in sync
                                int selectAllPos = -1;
                                boolean selectField = false;
                                UiNode selectKey = null;
                                // fieldIndex maps the group name to the node whose view holds the
                                // select-all box; without it, selectField stays false and nothing
                                // is synced.
                                if (fState.fieldIndex.containsKey(currentNode.name)) {
                                    selectKey = fState.fieldIndex.get(currentNode.name);
                                    if (selectKey != null && selectKey.view != null) {
                                        selectField = true;
                                        if (selectKey.view instanceof SelectionField) {
                                            ArrayList<CheckBox> checkBoxes = ((SelectionField) selectKey.view).getCheckBoxes();
                                            for (selectAllPos = 0; selectAllPos < checkBoxes.size(); selectAllPos++) {
                                                CheckBox cBox = checkBoxes.get(selectAllPos);
                                                if (cBox.getTag() != null && ((String) cBox.getTag()).equals("SELECTALL")) {
                                                    break;
                                                }
                                            }
                                        } else if (selectKey.view instanceof OptionGroupView) {
                                            ArrayList<CheckBox> checkBoxes = ((OptionGroupView) selectKey.view).getCheckBoxes();
                                            for (selectAllPos = 0; selectAllPos < checkBoxes.size(); selectAllPos++) {
                                                CheckBox cBoxGroup = checkBoxes.get(selectAllPos);
                                                if (cBoxGroup.getTag() != null && ((String) cBoxGroup.getTag()).equals("SELECTALL")) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // m advances by entries.size() past each widget whose ordinary
                                // boxes are all checked, or that has no view or another view type.
                                // It stops at the first widget with an unchecked box. With two
                                // widgets of 3 options, all checked, m goes 0, 3, 6 and equals the
                                // list size of 6. If the second widget has one unchecked box, the
                                // loop breaks at m = 3.
                                if (selectField && fState.checkboxOptions.containsKey(currentNode.name)) {
                                    Vector<DataRecord> dRecordList = fState.checkboxOptions.get(currentNode.name);
                                    if (dRecordList != null) {
                                        int m = 0;
                                        while (m < dRecordList.size()) {
                                            element = dRecordList.elementAt(m).payload;
                                            if (element.view == null) {
                                                m += element.entries.size();
                                            } else {
                                                ArrayList<CheckBox> listOfCheckBox;
                                                int k;
                                                if (element.view instanceof SelectionField) {
                                                    listOfCheckBox = ((SelectionField) element.view).getCheckBoxes();
                                                    for (k = 0; k < listOfCheckBox.size(); k++) {
                                                        CheckBox cSBox = listOfCheckBox.get(k);
                                                        // Boxes tagged SELECTALL are skipped, so only
                                                        // ordinary boxes decide whether the group counts as
                                                        // fully checked.
                                                        if (cSBox.getTag() == null || !((String) cSBox.getTag()).equals("SELECTALL")) {
                                                            if (!cSBox.isChecked()) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // k reaching the list size means the inner loop
                                                    // found no unchecked ordinary box in this widget.
                                                    if (k == listOfCheckBox.size()) {
                                                        m += element.entries.size();
                                                    } else {
                                                        break;
                                                    }
                                                } else if (!(element.view instanceof OptionGroupView)) {
                                                    m += element.entries.size();
                                                } else {
                                                    listOfCheckBox = ((OptionGroupView) element.view).getCheckBoxes();
                                                    for (k = 0; k < listOfCheckBox.size(); k++) {
                                                        CheckBox cGBox = listOfCheckBox.get(k);
                                                        if (cGBox.getTag() == null || !((String) cGBox.getTag()).equals("SELECTALL")) {
                                                            if (!cGBox.isChecked()) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (k != listOfCheckBox.size()) {
                                                        break;
                                                    }
                                                    m += element.entries.size();
                                                }
                                            }
                                        }
                                        // m equals the list size only when no widget broke the
                                        // loop, so the select-all box is ticked; any unchecked box
                                        // sends control to the untick branches below.
                                        if (m == dRecordList.size() && selectKey.view != null) {
                                            if (selectKey.view instanceof SelectionField) {
                                                SelectionField sField = (SelectionField) selectKey.view;
                                                if (selectAllPos != -1) {
                                                    sField.getCheckBoxes().get(selectAllPos).setChecked(true);
                                                }
                                            } else if (selectKey.view instanceof OptionGroupView) {
                                                OptionGroupView groupView = (OptionGroupView) selectKey.view;
                                                if (selectAllPos != -1) {
                                                    groupView.getCheckBoxes().get(selectAllPos).setChecked(true);
                                                }
                                            }
                                        } else if (selectKey.view instanceof SelectionField) {
                                            SelectionField sField = (SelectionField) selectKey.view;
                                            if (selectAllPos != -1) {
                                                sField.getCheckBoxes().get(selectAllPos).setChecked(false);
                                            }
                                        } else if (selectKey.view instanceof OptionGroupView) {
                                            OptionGroupView eGroupView = (OptionGroupView) selectKey.view;
                                            if (selectAllPos != -1) {
                                                eGroupView.getCheckBoxes().get(selectAllPos).setChecked(false);
                                                // unticked here, not by the user: the other boxes stay as they are
                                                eGroupView.hasUserChange = false;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ((currentNode.columns == 4 || currentNode.columns == 3) && fState.radioOptions.containsKey(currentNode.name)) {
                            Vector<DataRecord> dRecordList = fState.radioOptions.get(currentNode.name);
                            if (dRecordList != null) {
                                i = 0;
                                while (i < dRecordList.size()) {
                                    int i2 = i + 1;
                                    element = dRecordList.elementAt(i).payload;
                                    if (element.view != null) {
                                        if (element.view instanceof RadioGroupView) {
                                            RadioGroupView grpObject = (RadioGroupView) element.view;
                                            if (!element.equals(currentNode)) {
                                                grpObject.getGroup().clearCheck();
                                            }
                                        } else if (element.view instanceof RadioChoiceField) {
                                            RadioChoiceField rField = (RadioChoiceField) element.view;
                                            if (!element.equals(currentNode)) {
                                                rField.getRadioGroup().clearCheck();
                                            }
                                        }
                                    }
                                    // Same stride as the check-box loop: advances by the node's
                                    // entries.size().
                                    i = i2 + (element.entries.size() - 1);
                                }
                            }
                        }
                    }
                    // Records whether a module or named action ran. While it is false, the
                    // link-based target-page fallback below may run.
                    boolean isActionExecutionSuccess = false;
                    // A non-empty moduleName takes precedence over actionName and the fingerprint
                    // case. On success the postAction runs and the method returns, so the
                    // postAction at the end is not run a second time.
                    if (!TextUtils.isEmpty(currentNode.moduleName)) {
                        isActionExecutionSuccess = this.dispatcher.owner.actions.runAction(currentNode.moduleName, actionState, this.dispatcher.owner.formState);
                        if (!isActionExecutionSuccess && this.dispatcher.owner.context instanceof WebAxnActivity) {
                            // Fall back to a module bundled in the assets
                            WebAxnActivity activity = (WebAxnActivity) this.dispatcher.owner.context;
                            try {
                                // The asset is named moduleName + ".wbxml", and the buffer is
                                // sized by available(). Any exception while opening, reading or
                                // loading is only logged, leaving the flag false so the click
                                // falls through to target-page handling.
                                InputStream inputStream = activity.getAssets().open(currentNode.moduleName + ".wbxml");
                                byte[] wbXmlByteBuffer = new byte[inputStream.available()];
                                inputStream.read(wbXmlByteBuffer);
                                inputStream.close();
                                this.dispatcher.owner.actions.loadContent(wbXmlByteBuffer, null, BufferType.WBXML_BUFFER, null, true, false, true);
                                isActionExecutionSuccess = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (isActionExecutionSuccess) {
                            if (currentNode.postAction != null) {
                                this.dispatcher.owner.actions.runPostAction(currentNode.postAction, actionState, this.dispatcher.owner.formState);
                            }
                            return;
                        }
                    } else if ("fingerprint".equals(currentNode.actionName)) {
                        // The sign-in waits for the finger: a recognised one goes on to the link,
                        // the password (or an error) to the post action; Cancel leaves the page.
                        FingerprintAuthenticator.getInstance((Activity) this.dispatcher.owner.context).authenticate(new FingerprintListener() {
                            @Override
                            public void onFingerprintAuthenticated() {
                                dispatcher.owner.actions.navigate(currentNode.link, false, currentNode, null, actionState, dispatcher.owner.formState);
                            }

                            @Override
                            public void onFingerprintFailed() {
                                dispatcher.owner.actions.navigate(currentNode.postAction, false, currentNode, null, actionState, dispatcher.owner.formState);
                            }
                        });
                        // Returns at once: navigation happens later from the callbacks, and the
                        // closing postAction step of this method is not run for a fingerprint
                        // node.
                        return;
                    } else if (!TextUtils.isEmpty(currentNode.actionName)) {
                        // On success the postAction runs and the method returns. On failure a
                        // non-empty link becomes the target page, unless it is "Menulist:", in
                        // which case targetPageName keeps its earlier value (the onchange target
                        // or null).
                        isActionExecutionSuccess = this.dispatcher.owner.actions.runAction(currentNode.actionName, actionState, this.dispatcher.owner.formState);
                        if (isActionExecutionSuccess) {
                            if (currentNode.postAction != null) {
                                this.dispatcher.owner.actions.runPostAction(currentNode.postAction, actionState, this.dispatcher.owner.formState);
                                return;
                            }
                            return;
                        } else if (!TextUtils.isEmpty(currentNode.link)) {
                            if (!currentNode.link.equals("Menulist:")) {
                                targetPageName = currentNode.link;
                            }
                        }
                    }
                    // The fallbacks are tried in the order leftLink, rightLink, link, each
                    // overwriting the last, so a non-null link wins. For example, with gravity at
                    // gravityLeft, leftLink "A" and link "B", the target is "B". Gravity is reset
                    // to 0 when a side link is taken, and currentNode.view is read only when that
                    // side link is non-null.
                    if (!isActionExecutionSuccess && TextUtils.isEmpty(targetPageName)) {
                        if (!(currentNode.leftLink == null || currentNode.view.gravity != BaseWidget.gravityLeft)) {
                            targetPageName = currentNode.leftLink;
                            currentNode.view.gravity = 0;
                        }
                        if (!(currentNode.rightLink == null || currentNode.view.gravity != BaseWidget.gravityRight)) {
                            targetPageName = currentNode.rightLink;
                            currentNode.view.gravity = 0;
                        }
                        if (currentNode.link != null) {
                            targetPageName = currentNode.link;
                        }
                    }
                    // The target is offered to handleInternalAction first. Only when it declines
                    // are state, form and every field of the current page saved before submitting.
                    // Progress is shown only when submitAction returns a positive value.
                    if (!TextUtils.isEmpty(targetPageName)) {
                        if (!this.dispatcher.owner.actions.handleInternalAction(targetPageName, false, currentNode, null, actionState, this.dispatcher.owner.formState)) {
                            this.dispatcher.owner.actions.saveState(actionState, this.dispatcher.owner.formState);
                            this.dispatcher.owner.actions.saveForm(actionState, this.dispatcher.owner.formState);
                            LayoutNode layout = this.dispatcher.owner.formState.getPage();
                            if (layout != null) {
                                for (i = 0; i < layout.children.size(); i++) {
                                    this.dispatcher.owner.actions.saveField(layout.children.elementAt(i));
                                }
                            }
                            if (this.dispatcher.owner.actions.submitAction(targetPageName, currentNode.requestMode, false, null, false, false, currentNode.requestFlags, this.dispatcher.owner.formState) > 0) {
                                this.dispatcher.owner.actions.showProgress();
                            }
                        }
                    } else if (this.target == null || (!(this.target instanceof LabelView) && !(this.target instanceof SelectElement))) {
                        // Content opens for depth 21 or an action/altAction of "content", and
                        // needs a non-empty contentType and a non-null url. Failures from
                        // openContent are only logged.
                        if ((currentNode.action != null && currentNode.action.equals("content")) || ((currentNode.altAction != null && currentNode.altAction.equals("content")) || currentNode.depth == 21)) {
                            if (currentNode.contentType != null && currentNode.url != null && !TextUtils.isEmpty(currentNode.contentType)) {
                                try {
                                    ClickActionHandler.openContent(this.target, this.dispatcher.owner.context, currentNode.contentType, currentNode.url, currentNode.contentName, currentNode.contentExtras, this.dispatcher.owner.actions);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (currentNode.depth == 32 || ((currentNode.action != null && currentNode.action.equals("close")) || (currentNode.altAction != null && currentNode.altAction.equals("close")))) {
                            this.dispatcher.owner.actions.closePage(null, currentNode, null);
                        } else if (currentNode.depth != 29 && ((currentNode.action == null || !currentNode.action.equals("exit")) && (currentNode.altAction == null || !currentNode.altAction.equals("exit")))) {
                            if (((currentNode.depth == 20 || currentNode.depth == 18) || ((currentNode.action != null && (currentNode.action.equals("url") || currentNode.action.equals("sms"))) || (currentNode.altAction != null && (currentNode.altAction.equals("url") || currentNode.altAction.equals("sms")))))
                                    && !this.dispatcher.owner.actions.handleInternalAction(currentNode.url, false, currentNode, null, actionState, this.dispatcher.owner.formState)) {
                                this.dispatcher.owner.actions.openUrl(currentNode.url, currentNode, actionState);
                            }
                        } else if (ViewUtils.launchMode == null || !(ViewUtils.launchMode.equals("USER_ACTIVATION") || ViewUtils.launchMode.equals("DONGLE_ACTIVATION") || ViewUtils.launchMode.equals("MAKE_PAYMENT"))) {
                            Intent intent = new Intent();
                            intent.setClass(this.dispatcher.owner.context, ExitActivity.class);
                            this.dispatcher.owner.context.startActivity(intent);
                            ((Activity) this.dispatcher.owner.context).finish();
                        } else {
                            // In those modes the mode is cleared and the activity finishes with
                            // RESULT_CANCELED, returning to its caller instead of exiting.
                            ViewUtils.launchMode = null;
                            if (this.dispatcher.owner.context instanceof WebAxnActivity) {
                                WebAxnActivity axnActivity = (WebAxnActivity) this.dispatcher.owner.context;
                                axnActivity.setResult(Activity.RESULT_CANCELED);
                                axnActivity.finish();
                            }
                        }
                    } else if ((!(this.target instanceof LabelView) || !((LabelView) this.target).hasPopup()) && (!(this.target instanceof SelectElement) || !((SelectElement) this.target).hasPopup())) {
                        actionState.popupShown = false;
                    } else if (!actionState.popupShown) {
                        if (this.target instanceof LabelView) {
                            ((LabelView) this.target).showPopup();
                        } else {
                            ((SelectElement) this.target).showPopup();
                        }
                        actionState.popupShown = true;
                    }
                    // Reached after target-page, local-action and popup handling, but not after a
                    // successful module or named action or a fingerprint start, which return
                    // earlier.
                    if (currentNode.postAction != null) {
                        this.dispatcher.owner.actions.runPostAction(currentNode.postAction, actionState, this.dispatcher.owner.formState);
                    }
                }
            }
        }
    }
}
