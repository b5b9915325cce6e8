/*
 * Assembles the page area once in the constructor and then redraws it per page. render chooses a
 * path by layoutType: toasts and dialog pages restore the previous app state and leave the body as
 * it is, popups go to showCard, and any other type replaces the body through build. build first
 * resets every node with prepare, then creates either a container or a leaf widget for each node,
 * registering menus in viewMenus. showCard saves the form and state beneath it and closeCard
 * restores them, so the two must alternate. Background images arrive later through the two process
 * methods.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdelia.webaxn.utils.PageAction;
import com.evdelia.webaxn.utils.ServiceManager;

import java.util.HashMap;
import java.util.Vector;

import unnamed.AppState;
import unnamed.CacheStore;
import unnamed.FlowDirection;
import unnamed.FormState;
import unnamed.ItemAction;
import unnamed.ItemCallback;
import unnamed.UiNode;

/**
 * The renderer. It owns the page area (title bar, loading bar, scrolling body and soft keys) and
 * turns a page's nodes into widgets: containers become rows or columns on an absolute canvas,
 * and nodes directly on the page become the linear widgets stacked in the body. Dialog-like pages
 * are shown as a dialog, a toast or a card over the dimmed page.
 */
public class ActionContext {

	/** The page on screen. */
	public FormState formState;
	/**
	 * Receives dialog pages and navigation requests, and is handed to the popup card's swipe
	 * listener.
	 */
	public ItemCallback actions;
	public Context context;
	/** The page area, or the card of a popup page while one is up. */
	public View contentView;
	/** Dims the page under a popup card. */
	public View overlayView;
	/** Menu views to hide while the keyboard is up, with their menu node. */
	public HashMap<View, UiNode> viewMenus = new HashMap<View, UiNode>();
	/**
	 * Created with this object and set as the callback of every widget built here.
	 */
	public final ActionDispatcher dispatcher;
	/**
	 * Hidden at construction; nothing in this class makes it visible.
	 */
	public ImageButton menuButton;

	private final PageLayout pageLayout;
	private final LinearLayout pageView;
	private final TextView headerView;
	private final ScrollView scroller;
	private final LinearLayout body;
	private final LinearLayout footerView;
	/** The soft keys of the popup card while one is up. */
	private LinearLayout cardKeys;
	/**
	 * setAppState moves the current value into previousState. Toast and dialog pages restore that
	 * value because they do not replace the page.
	 */
	private AppState appState, previousState;
	/**
	 * underState and underForm hold the page beneath a popup card until closeCard puts them back.
	 */
	private AppState underState;
	private FormState underForm;
	/**
	 * Non-null exactly while a popup card is up; getFooterView and clearScreen test it.
	 */
	private View card;

	public ActionContext(Context context, ItemCallback actions, PageLayout pageLayout) {
		this.context = context;
		this.actions = actions;
		this.pageLayout = pageLayout;
		dispatcher = new ActionDispatcher(this);

		FrameLayout host = new FrameLayout(context);
		pageView = new LinearLayout(context);
		pageView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		titleBar.addView(headerView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		menuButton = new ImageButton(context);
		menuButton.setImageResource(android.R.drawable.ic_menu_more);
		menuButton.setVisibility(View.GONE);
		titleBar.addView(menuButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		pageView.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The progress bar is a static view shared through ItemCallback, and here it is placed
		// directly under the title bar.
		pageView.addView(ItemCallback.progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		scroller = new ScrollView(context);
		// Lets a body shorter than the screen stretch to fill the scroller.
		scroller.setFillViewport(true);
		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		scroller.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		pageView.addView(scroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		footerView = keyRow();
		footerView.setVisibility(View.GONE);
		pageView.addView(footerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		host.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		overlayView = new View(context);
		overlayView.setBackgroundColor(Color.BLACK);
		overlayView.setAlpha(0.75f);
		overlayView.setVisibility(View.GONE);
		host.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentView = pageView;
		// The page shows once the splash is gone.
		pageView.setVisibility(View.INVISIBLE);
		// Index 0 places the host under any views already in pageLayout, while a card appended
		// later sits above it.
		pageLayout.addView(host, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public AppState getAppState() {
		return appState;
	}

	public void setAppState(AppState state) {
		previousState = appState;
		appState = state;
	}

	public void restoreView() {
		pageView.setVisibility(View.VISIBLE);
	}

	public View getHeaderView() {
		return headerView;
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * The soft keys: the popup card's while one is up.
	 */
	public LinearLayout getFooterView() {
		return (card != null) ? cardKeys : footerView;
	}

	/**
	 * A row of two soft keys.
	 */
	private LinearLayout keyRow() {
		LinearLayout row = new LinearLayout(context);
		row.addView(new Button(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		row.addView(new Button(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return row;
	}

	/**
	 * Takes away what the last page put over the page area: its card and dim.
	 */
	public void clearScreen() {
		if (card != null) {
			closeCard();
		}
	}

	/**
	 * Draws a page. A full page replaces the body; replace keeps the scroll position of a page
	 * drawn again.
	 */
	public void render(AppState state, FormState page, boolean replace, boolean local, boolean animate,
			boolean reqAnimate) {
		String type = page.getPage().layoutType;
		if (type.equalsIgnoreCase("toast")) {
			Toast.makeText(context, pageText(page.getPage().children), Toast.LENGTH_LONG).show();
			// Restores the state from before the last setAppState, since a toast leaves the page
			// on screen.
			appState = previousState;
			return;
		}
		if (type.equalsIgnoreCase("confirm") || type.equalsIgnoreCase("error") || type.equalsIgnoreCase("info")) {
			LinearLayout box = new LinearLayout(context);
			box.setOrientation(LinearLayout.VERTICAL);
			// The dialog content is built into a fresh box and handed to showPageDialog, and
			// formState keeps pointing at the page on screen.
			build(page, box);
			appState = previousState;
			actions.showPageDialog(state, page, box);
			return;
		}
		if (type.equalsIgnoreCase("popup")) {
			showCard(state, page);
			return;
		}
		formState = page;
		// For example, a redraw with replace true at scroll 400 returns to 400 after rebuilding,
		// while any other page starts at 0.
		int scrollY = replace ? scroller.getScrollY() : 0;
		// Menu registrations are cleared before rebuilding because addLeaf registers them again
		// for the new page.
		viewMenus.clear();
		pageLayout.setMenu(null);
		body.removeAllViews();
		// Both backgrounds are cleared so that the process methods can set them again once this
		// page's bytes arrive.
		body.setBackgroundDrawable(null);
		pageView.setBackgroundDrawable(null);
		build(page, body);
		scroller.scrollTo(0, scrollY);
	}

	/**
	 * A popup page is a card over the dimmed page: it is swiped or tapped away, and a tap on the
	 * dim runs the page's items. Its soft keys, under its widgets, run its extras.
	 */
	private void showCard(AppState state, FormState page) {
		// The state from before the last setAppState and the current form are saved so that
		// closeCard can return to them.
		underState = previousState;
		underForm = formState;
		formState = page;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		build(page, box);
		// A key row is built for every card but added only when the page has extras; getFooterView
		// returns it either way.
		cardKeys = keyRow();
		if (page.getExtras() != null && page.getExtras().size() > 0)
			box.addView(cardKeys);
		ScrollView frame = new ScrollView(context);
		frame.addView(box);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// For example, density 2.0 gives a 32-pixel margin on every side.
		int margin = (int) (16 * ServiceManager.getInstance(context).getService().getDensity());
		params.setMargins(margin, margin, margin, margin);
		// Touches on the card go to a SwipeTouchListener and taps on the dim to an
		// ItemClickListener, both given the popup's state.
		frame.setOnTouchListener(new SwipeTouchListener(this, new ItemAction(), actions, state));
		overlayView.setOnClickListener(new ItemClickListener(this, state));
		overlayView.setAlpha(0.75f);
		overlayView.setVisibility(View.VISIBLE);
		// Appended after the host, so the card is drawn above the dim.
		pageLayout.addView(frame, params);
		card = frame;
		contentView = frame;
	}

	private void closeCard() {
		// Undoes showCard: the card is removed, contentView points back at the page, the dim goes,
		// and the saved form and state return.
		pageLayout.removeView(card);
		card = null;
		contentView = pageView;
		overlayView.setVisibility(View.GONE);
		overlayView.setOnClickListener(null);
		formState = underForm;
		appState = underState;
	}

	/**
	 * A card swiped or tapped away closes; the page under it is back.
	 */
	public void completeAction(ItemAction action, ItemCallback callback, AppState state) {
		if (card != null) {
			closeCard();
		}
	}

	/**
	 * The direction a card leaves in: the state's animation, "RL" or left to right.
	 */
	public FlowDirection getSwipeDirection() {
		// A null state or any other animation name gives LR.
		if (appState != null && "RL".equalsIgnoreCase(appState.getAnimationName())) {
			return FlowDirection.RL;
		}
		return FlowDirection.LR;
	}

	/**
	 * A card let go before it went far enough slides back by dx.
	 */
	public void restorePosition(float dx) {
		// The card's margins are zeroed and it is shifted by -dx, then it animates back to 0. For
		// example, dx 120 starts it 120 pixels to the left.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		params.leftMargin = 0;
		params.rightMargin = 0;
		contentView.setLayoutParams(params);
		contentView.setTranslationX(-dx);
		contentView.animate().translationX(0);
		// Resets the dim to the same 0.75 alpha used when the card opened.
		overlayView.setAlpha(0.75f);
	}

	/**
	 * Runs the first of the items that holds the action.
	 */
	public void executeAction(String action, Vector<PageAction> items, AppState state) {
		for (PageAction item : items) {
			// A null action matches nothing, and later items with the same action never run.
			if (action != null && action.equals(item.action)) {
				dispatcher.processAction(item, state, formState != null ? formState.getPage() : null);
				return;
			}
		}
	}

	/**
	 * A dialog button's action: handled here when it needs no request, otherwise requested.
	 */
	public void performAction(String url, AppState state, FormState page) {
		// The url, state and page are always passed on to ItemCallback.navigate.
		actions.navigate(url, false, null, null, state, page);
	}

	/**
	 * The keyboard hides the menus while it is up, and they come back when it goes.
	 */
	public void onKeyboardVisibilityChanged(UiNode menu, boolean shown) {
		if (shown) {
			// Every menu view registered by addLeaf is hidden; bringing them back is left to
			// pageLayout.refreshVisibility.
			for (View view : viewMenus.keySet()) {
				view.setVisibility(View.GONE);
			}
		} else {
			pageLayout.refreshVisibility();
		}
	}

	/**
	 * The background picture of the page on screen, once its bytes have arrived. True when it was
	 * applied.
	 */
	public boolean process(unnamed.LayoutNode page, String key) {
		// Only the page still on screen is painted; bytes that arrive for a page already replaced
		// return false.
		if (formState == null || formState.getPage() != page || page.getData() == null) {
			return false;
		}
		// The page picture goes on the body, while the state's picture goes on pageView behind it.
		body.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeByteArray(page.getData(), 0, page.getData().length)));
		return true;
	}

	/**
	 * The background picture of the state on screen, once its bytes have arrived.
	 */
	public boolean process(AppState state, String key) {
		// The bytes are drawn only when they belong to the state now on screen.
		if (state != appState || state.getCachedBytes() == null) {
			return false;
		}
		pageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeByteArray(state.getCachedBytes(), 0, state.getCachedBytes().length)));
		return true;
	}

	/**
	 * The resources of the form on screen have all arrived: it is laid out again.
	 */
	public void onStateChanged(FormState form, Context context, boolean animate) {
		body.requestLayout();
		body.invalidate();
	}

	/**
	 * Builds a container on the page or in a row's or column's canvas: a column (depth 33) stacks
	 * its children; any other container is a row.
	 */
	public void processNode(UiNode node, ViewGroup parent, LayoutNode root, LayoutBounds bounds) {
		// For example, depth 33 yields a LayoutContainer and any other depth with children an
		// ElementContainer; root is null for containers directly on the page.
		BaseWidget container = (node.depth == 33) ? new LayoutContainer(context, node, this, root, bounds)
				: new ElementContainer(context, node, this, root, bounds);
		node.view = container;
		container.setCallback(dispatcher);
		container.setContainer(parent);
		container.addToContainer();
	}

	private static boolean isContainer(UiNode node) {
		// A depth-33 node counts as a container even when it has no children.
		return (node.children != null && node.children.size() > 0) || node.depth == 33;
	}

	/**
	 * Builds the page's nodes, then its timed nodes, into parent.
	 */
	private void build(FormState page, LinearLayout parent) {
		LayoutBounds area = new LayoutBounds();
		// The layout area is always the full screen size from the service, whatever the size of
		// parent.
		area.rect = new Rect(0, 0, ServiceManager.getInstance(context).getService().getScreenWidth(),
				ServiceManager.getInstance(context).getService().getScreenHeight());
		// Both vectors are reset before any widget is built, so no node still holds a view from an
		// earlier drawing.
		prepare(page.getPage().children, null);
		prepare(page.getPage().extraChildren, null);
		for (Vector<UiNode> nodes : new Vector[] { page.getPage().children, page.getPage().extraChildren }) {
			for (int i = 0; nodes != null && i < nodes.size(); i++) {
				UiNode node = nodes.elementAt(i);
				if (isContainer(node)) {
					processNode(node, parent, null, area);
				} else {
					addLeaf(node, parent, area, page.getPage());
				}
				// A node not marked scrollable still gets its widget, but the widget is hidden.
				if (!node.scrollable && node.view != null && node.view.getView() != null) {
					node.view.getView().setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Widgets of an earlier drawing are let go and each node learns its parent; rows tell the
	 * page's own rows by their missing parent.
	 */
	private void prepare(Vector<UiNode> nodes, UiNode parent) {
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			UiNode node = nodes.elementAt(i);
			// Top-level nodes get a null parent.
			node.parent = parent;
			node.view = null;
			node.layoutNodes.clear();
			prepare(node.children, node);
		}
	}

	/**
	 * Builds the linear widget of a node that sits directly on the page.
	 */
	private void addLeaf(UiNode node, LinearLayout parent, LayoutBounds area, unnamed.LayoutNode page) {
		BaseWidget widget = null;
		// Depths not listed here fall through to default, which builds a gauge, a menu or nothing.
		switch (node.depth) {
		case 1:
			ButtonWidget button = new ButtonWidget(context, node, area);
			button.setModel(node);
			widget = button;
			break;
		case 2:
		case 22:
		case 27:
			String text = (node.scheme != null) ? node.scheme : node.display;
			TextElement label = (node.imageData != null || node.cssId != null || node.maxHeight != null)
					? new ImageTextElement(context, text) : new TextElement(context, text);
			label.setModel(node);
			// A label takes clicks only while showing, and only when it has a url, a label, or a
			// close or exit action.
			label.setClickable(node.showing && (node.url != null || node.label != null
					|| "close".equalsIgnoreCase(node.action) || "exit".equalsIgnoreCase(node.action)));
			if (node.textStyle != null) {
				if (node.textStyle.hasTextColor())
					label.applyTextColor(BaseWidget.opaqueColor(node.textStyle.getTextColor()));
				if (node.textStyle.hasBackgroundColor())
					label.applyBackgroundColor(BaseWidget.opaqueColor(node.textStyle.getBackgroundColor()));
				if (node.textStyle.getTextSize() > 0)
					label.setTextSize(node.textStyle.getTextSize());
			}
			label.setCallback(dispatcher);
			label.setContainer(parent);
			label.render(area);
			label.bindModel(node);
			node.view = label;
			// Text nodes return early, so they skip addToContainer and the menu registration
			// below.
			return;
		case 3:
			widget = new DisplayItem(context, node, area, page);
			break;
		case 4:
			// A columns value of 1 gives a spinner, 2 gives a SelectionField, and anything else
			// gives a RadioGroupView.
			if (node.columns == 1) {
				SpinnerField spinner = new SpinnerField(context, node, area);
				spinner.setModel(node);
				for (int i = 0; node.entries != null && i < node.entries.size(); i++) {
					spinner.addItem(node.entries.elementAt(i).title);
				}
				spinner.setCallback(dispatcher);
				spinner.setContainer(parent);
				spinner.addToContainer();
				// A value stored in CacheStore under the node's name restores the earlier choice;
				// otherwise the first entry is selected.
				String stored = CacheStore.getInstance(context).getValue(node.name);
				if (stored != null) {
					spinner.selectItemByValue(stored);
				} else {
					spinner.setSelectedIndex(0);
				}
				spinner.attachListeners();
				spinner.bindModel(node);
				node.view = spinner;
				return;
			}
			widget = (node.columns == 2) ? new SelectionField(context, node, area) : new RadioGroupView(context, node, area);
			break;
		case 6:
			widget = new LabelView(context, node, area);
			break;
		case 9:
			widget = new MediaCaptureView(context, node, area);
			break;
		case 10:
		case 11:
			ImageElementView image = new ImageElementView(context, area);
			image.setModel(node);
			widget = image;
			break;
		case 13:
		case 26:
			widget = new ImageItemView(context, node, area);
			break;
		case 23:
		case 24:
			widget = new LinearBackgroundView(context, node, area);
			break;
		case 30:
			widget = new TimedView(context, node);
			break;
		case 35:
			widget = new ChoiceView(context, node, area);
			break;
		default:
			// A gauge is chosen before a menu when a node has both a progress spec and events.
			if (node.progressSpec != null) {
				addGauge(node, parent, area, page);
			} else if (node.events != null) {
				TableMenuPanel menu = new TableMenuPanel(context, area);
				menu.setMenu(node);
				widget = menu;
			}
			break;
		}
		if (widget == null) {
			return;
		}
		node.view = widget;
		widget.setCallback(dispatcher);
		widget.setContainer(parent);
		widget.addToContainer();
		widget.bindModel(node);
		// Menus are recorded so the keyboard can hide them; when there are several, the last one
		// becomes the layout's menu.
		if (widget instanceof TableMenuPanel && widget.getView() != null) {
			viewMenus.put(widget.getView(), node);
			pageLayout.setMenu(node);
		}
	}

	/**
	 * A gauge draws itself into a relative layout of its own.
	 */
	private void addGauge(UiNode node, LinearLayout parent, LayoutBounds area, unnamed.LayoutNode page) {
		RelativeLayout frame = new RelativeLayout(context);
		parent.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The ProgressIndicatorView is not kept and node.view is not set, so the visibility step
		// in build never covers gauges.
		new ProgressIndicatorView(context, node, area, frame, new Margins(0, 0, 0, 0,
				ServiceManager.getInstance(context).getService().getDensity()), page);
	}

	/**
	 * The text of a page's labels, one per line.
	 */
	private static String pageText(Vector<UiNode> nodes) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			UiNode node = nodes.elementAt(i);
			if (node.scheme != null) {
				// For example, children with schemes "A" and "B" give "A\nB", and nested text
				// follows its parent on new lines.
				text.append(text.length() > 0 ? "\n" : "").append(node.scheme);
			}
			String inner = pageText(node.children);
			if (inner.length() > 0) {
				text.append(text.length() > 0 ? "\n" : "").append(inner);
			}
		}
		return text.toString();
	}
}
