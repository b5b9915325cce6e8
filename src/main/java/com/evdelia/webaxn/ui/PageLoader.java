/*
 * Runs a PageAction for a given page, with action, state and page set through withArgs. It drops
 * the action if another page is now shown, and saves state unless the action is marked background.
 * It then tries the action's module (with a bundled-asset fallback) and then its named action;
 * success on either runs the postAction and stops. Otherwise the action's target is offered to
 * handleInternalAction and, if declined, submitted. Background actions skip both the state save
 * and the progress indicator.
 */
package com.evdelia.webaxn.ui;

import android.text.TextUtils;

import java.io.InputStream;

import com.evdelia.webaxn.utils.PageAction;
import unnamed.AppState;
import unnamed.BufferType;
import unnamed.LayoutNode;

class PageLoader implements Runnable {
    final ActionDispatcher dispatcher;
    /**
     * Read by run without a null check at the module step, so withArgs must supply a non-null
     * action.
     */
    PageAction action;
    /**
     * The page the action was raised on; null disables the stale-page check in run.
     */
    LayoutNode page;
    /**
     * Passed unchanged to every action, save and submit call in run.
     */
    AppState state;

    PageLoader(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns this instance, so calling it again before run replaces all three values.
     */
    public Runnable withArgs(PageAction actionHolder, AppState actionState, LayoutNode pageNode) {
        this.action = actionHolder;
        this.state = actionState;
        this.page = pageNode;
        return this;
    }

    @Override
    public void run() {
        if (!(WebAxnActivity.getInstance() == null || !(WebAxnActivity.getInstance() instanceof BaseScreen))) {
            ((BaseScreen) WebAxnActivity.getInstance()).hideSoftKeyboard();
        }
        // Ignore the action if another page is showing by now
        if (this.page != null && this.dispatcher.owner.formState != null && this.dispatcher.owner.formState.getPage() != null && !this.dispatcher.owner.formState.getPage().equals(this.page)) {
            return;
        }
        // Background actions skip saving state, so running one does not overwrite the saved
        // foreground state.
        if (this.action != null && !this.action.background) {
            this.dispatcher.owner.actions.saveState(this.state, this.dispatcher.owner.formState);
        }
        boolean res = false;
        String onClickAction = null;
        if (!TextUtils.isEmpty(this.action.moduleName)) {
            res = this.dispatcher.owner.actions.runAction(this.action.moduleName, this.state, this.dispatcher.owner.formState);
            if (!res && (this.dispatcher.owner.context instanceof WebAxnActivity)) {
                // Fall back to a module bundled in the assets
                WebAxnActivity activity = (WebAxnActivity) this.dispatcher.owner.context;
                try {
                    InputStream inputStream = activity.getAssets().open(this.action.moduleName + ".wbxml");
                    byte[] wbXmlByteBuffer = new byte[inputStream.available()];
                    inputStream.read(wbXmlByteBuffer);
                    inputStream.close();
                    this.dispatcher.owner.actions.loadContent(wbXmlByteBuffer, null, BufferType.WBXML_BUFFER, null, true, false, true);
                    res = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (res) {
                if (this.action.postAction != null) {
                    this.dispatcher.owner.actions.runPostAction(this.action.postAction, this.state, this.dispatcher.owner.formState);
                }
                return;
            }
        } else if (this.action.actionName != null) {
            res = this.dispatcher.owner.actions.runAction(this.action.actionName, this.state, this.dispatcher.owner.formState);
            // When the named action fails, its target becomes the page to open, unless it is empty
            // or "Menulist:".
            if (!res) {
                if (this.action.target != null) {
                    onClickAction = this.action.target;
                    if (TextUtils.isEmpty(onClickAction) || onClickAction.equals("Menulist:")) {
                        onClickAction = null;
                    }
                }
            } else {
                if (this.action.postAction != null) {
                    this.dispatcher.owner.actions.runPostAction(this.action.postAction, this.state, this.dispatcher.owner.formState);
                }
                return;
            }
        }
        // Reached when neither step produced a page, for example a failed module or a missing
        // actionName. Here the current page's fields are saved first, which the named-action path
        // above does not do.
        if (!res && TextUtils.isEmpty(onClickAction) && this.action.target != null && this.dispatcher.owner.formState != null) {
            LayoutNode currentPage = this.dispatcher.owner.formState.getPage();
            if (!(currentPage == null || currentPage.children == null)) {
                for (int i = 0; i < currentPage.children.size(); i++) {
                    this.dispatcher.owner.actions.saveField(currentPage.children.elementAt(i));
                }
            }
            onClickAction = this.action.target;
        }
        // Each step runs only if the previous one allows it: internal handling first, then
        // submitAction only when that returns false, then progress only when submit returns a
        // positive value and the action is not background.
        if (!TextUtils.isEmpty(onClickAction) && !this.dispatcher.owner.actions.handleInternalAction(onClickAction, this.action.background, null, this.action, this.state, this.dispatcher.owner.formState) && this.dispatcher.owner.actions.submitAction(onClickAction, this.action.requestMode, this.action.background, this.state, false, false, this.action.requestFlags, this.dispatcher.owner.formState) > 0 && !this.action.background) {
            this.dispatcher.owner.actions.showProgress();
        }
        // Runs on every path that reaches the end, whether or not a page was handled or submitted.
        if (this.action.postAction != null) {
            this.dispatcher.owner.actions.runPostAction(this.action.postAction, this.state, this.dispatcher.owner.formState);
        }
    }
}
