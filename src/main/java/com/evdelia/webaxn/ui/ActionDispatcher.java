/*
 * Turns widget and node callbacks into work posted to the main looper, so each runs on the UI
 * thread after the current event returns. Clicks, detail clicks and most selections go to the
 * ClickActionRunner through withTarget. Swipes, taps and onchange actions become PageActions that
 * processAction gives the PageLoader through withArgs, with the form's current page or null. Both
 * runners are built with this dispatcher and share owner.
 */
package com.evdelia.webaxn.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdelia.webaxn.utils.AppContext;
import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PageAction;

import java.io.IOException;

import unnamed.AppState;
import unnamed.LayoutNode;
import unnamed.UiNode;

/**
 * Receives what the widgets report and runs it on the UI thread after the event that caused it:
 * clicks and selections go to the click runner, timed and gesture actions to the page loader.
 */
public class ActionDispatcher implements AppContext {
    /**
     * Shared with the runners: supplies the context, app state and form state, and holds the
     * actions object whose source fields onItemSelected sets.
     */
    final ActionContext owner;
    /**
     * Main looper, so posts from any thread run on the UI thread, in the order posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ClickActionRunner clickRunner = new ClickActionRunner(this);
    private final PageLoader pageLoader = new PageLoader(this);

    ActionDispatcher(ActionContext owner) {
        this.owner = owner;
    }

    @Override
    public void onWidgetClicked(BaseWidget widget) {
        // A node with no view reports null here, and nothing is posted.
        if (widget != null) {
            handler.post(clickRunner.withTarget(widget));
        }
    }

    @Override
    public void onNodeClick(UiNode model) {
        onWidgetClicked(model.view);
    }

    /**
     * A widget without an action of its own stands for the node its backgroundColor names.
     */
    @Override
    public void onDetailClick(UiNode model) {
        if (owner.formState != null && owner.formState.getPage() != null) {
            // The node named by backgroundColor is looked up among the page's children; a name
            // with no match leaves the click unhandled.
            UiNode linked = owner.formState.getPage().findChild(model.backgroundColor, null);
            if (linked != null) {
                onWidgetClicked(linked.view);
            }
        }
    }

    /**
     * Spinners and counters take no click actions; their change runs the node's onchange action,
     * whose request puts back the item they showed before when it is cancelled.
     */
    @Override
    public void onItemSelected(BaseWidget widget, String value, UiNode model) {
        if (widget instanceof SpinnerField || widget instanceof CounterView) {
            if (model.gestureActions != null && model.gestureActions.get("onchange") != null) {
                // Set before the post, for the loader to read when it runs; CounterView reports
                // before moving on, so this is the index shown before the tap.
                owner.actions.sourceView = widget;
                owner.actions.sourceIndex = (widget instanceof SpinnerField) ? ((SpinnerField) widget).getSelectedIndex()
                        : ((CounterView) widget).getSelectedIndex();
                processAction(model.gestureActions.get("onchange"), owner.getAppState(),
                        owner.formState != null ? owner.formState.getPage() : null);
            }
        } else {
            onWidgetClicked(widget);
        }
    }

    /**
     * The keyboard makes room for the drop-down.
     */
    @Override
    public void onTouched(SpinnerField field) {
        if (WebAxnActivity.getInstance() != null) {
            WebAxnActivity.getInstance().hideSoftKeyboard();
        }
    }

    @Override
    public void onSwipe(UiNode model, String action, String target) {
        // A swipe carries both an action and a target, unlike a tap.
        PageAction holder = new PageAction();
        holder.action = action;
        holder.target = target;
        processAction(holder, owner.getAppState(), owner.formState != null ? owner.formState.getPage() : null);
    }

    @Override
    public void onTap(String action) {
        // A null or empty tap string is dropped; otherwise it becomes the target, with action left
        // as PageAction sets it.
        if (!TextUtils.isEmpty(action)) {
            PageAction holder = new PageAction();
            holder.target = action;
            processAction(holder, owner.getAppState(), owner.formState != null ? owner.formState.getPage() : null);
        }
    }

    /**
     * A carousel picture opens full screen, where it zooms, until Back; other media open in the app
     * that shows their kind.
     */
    @Override
    public void openMedia(String url, String title, UiNode model) {
        // Any content type starting with image, such as image/png, opens in the full-screen
        // viewer; a null model or type goes to openContent.
        if (model != null && model.contentType != null && model.contentType.startsWith("image")) {
            TouchImageView picture = new TouchImageView(owner.context);
            picture.setImageBitmap(ImageCache.getInstance(owner.context).getBitmapFromMemCache(url));
            Dialog screen = new Dialog(owner.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            screen.setContentView(picture);
            screen.show();
            return;
        }
        try {
            ClickActionHandler.openContent(model != null ? model.view : null, owner.context,
                    model != null ? model.contentType : null, url, title, null, owner.actions);
        } catch (IOException e) {
            // A failure to open is only logged; the user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public void processAction(PageAction action, AppState state, LayoutNode page) {
        handler.post(pageLoader.withArgs(action, state, page));
    }

    /**
     * Input moves to the field named target.
     */
    @Override
    public void bind(UiNode field, String target, LayoutNode page) {
        // The page passed in wins; without one the form's current page is searched.
        LayoutNode form = (page != null) ? page : (owner.formState != null ? owner.formState.getPage() : null);
        UiNode next = (form != null && target != null) ? form.findChild(target, null) : null;
        // Focus moves only when the target, its widget and its view all exist; otherwise nothing
        // happens.
        if (next != null && next.view != null && next.view.getView() != null) {
            next.view.getView().requestFocus();
        }
    }
}
