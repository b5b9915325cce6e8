/*
 * Builds one horizontal row of child widgets on an absolute-position canvas and wraps it in a
 * horizontally scrolling host. addToContainer walks the model's children once. Nested containers
 * are built through the ActionContext, and other children get a new LayoutNode and a widget chosen
 * by depth in addElementByType. Each placed child moves the shared LayoutBounds cursor and raises
 * its running maxWidth and maxHeight. The row is then finished by placeNode, or, when minWidth is
 * "equal", by computing a common width and running bind again. bind repeats the walk over the
 * existing nodes, and bindModel finally sets the host's background and height.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;

import unnamed.CacheStore;
import unnamed.UiNode;

/**
 * Lays out the model's children in one horizontal row on an AbsoluteLayout canvas. The view tree
 * is scrollHost, then an optional vertical scroll view, then wrapper, then canvas. A LayoutNode's
 * viewWidth, viewHeight, x and y go into its AbsoluteLayout.LayoutParams. Only bounds.left moves
 * as children are placed; bounds.top stays fixed.
 */
public class ElementContainer extends BaseWidget{

	/**
	 * The node whose children form the row; its resolve methods also supply this container's own
	 * margins and padding.
	 */
	protected UiNode model;

	/**
	 * Layout node for this container, created in the constructor; leaf children built in
	 * addToContainer are appended to its children, and its viewWidth and viewHeight are the row's
	 * size.
	 */
	protected LayoutNode rootNode;
	
	/**
	 * Horizontal LinearLayout that holds the canvas; it is the view that gets the click and touch
	 * listeners when the model is clickable.
	 */
	private LinearLayout wrapper;

	/**
	 * Every child widget is given this canvas through setContainer, so all children share one
	 * coordinate space.
	 */
	private AbsoluteLayout canvas;

	/**
	 * Outermost view: it is what getView returns, what addToContainer adds to the parent
	 * container, and what bindModel paints the background on.
	 */
	private HorizontalScrollHost scrollHost;

	/**
	 * Builds nested container children through processNode and is handed to edit and select
	 * elements.
	 */
	protected ActionContext layoutManager;

	/**
	 * Common child width used when the model's minWidth is "equal"; addToContainer sets it before
	 * bind reads it.
	 */
	private int equalWidth;

	/**
	 * Static, so every instance shares it, and each constructor resets it: 70 scaled by density,
	 * e.g. density 2 gives 140.
	 */
	private static int cellSize;

	/**
	 * Present only when the root node ends up with a positive fixedHeight; otherwise the wrapper
	 * sits directly in the scroll host.
	 */
	private ScrollView verticalScroll;

	/**
	 * Cursor and extents for placing children inside this row; addToContainer replaces it with a
	 * fresh LayoutBounds and resetBounds rewinds it. The constructor's bounds parameter is the
	 * parent's cursor, not this field.
	 */
	public LayoutBounds bounds;
	
	/**
	 * Sends a click on the wrapper to the callback with this container as the clicked widget.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			callback.onWidgetClicked(ElementContainer.this);
		}
	};

	/**
	 * Builds the view chain and the root layout node but adds no children; children are created
	 * later in addToContainer.
	 */
	public ElementContainer(Context context, UiNode model, ActionContext layoutManager, 
			LayoutNode parentNode, LayoutBounds bounds) {
		super(context);
		this.model = model;
		this.layoutManager = layoutManager;
		// Reset on every construction because the field is static; a density of 0 or less leaves
		// the unscaled 70.
		cellSize = 70;
		if (density > 0)
			cellSize = (int) (cellSize * density);

		wrapper = new LinearLayout(context);
		wrapper.setOrientation(LinearLayout.HORIZONTAL);

		canvas = new AbsoluteLayout(context);
		scrollHost = new HorizontalScrollHost(this, context);
		scrollHost.setSmoothScrollingEnabled(true);
		
		wrapper.addView(canvas);

		// The root node is linked into the parent's tree before attachToParent sizes it, and the
		// parent's cursor is pointed at it.
		rootNode = new LayoutNode(context);
		rootNode.parent = parentNode;
		if (parentNode != null) {
			parentNode.children.add(rootNode);
			bounds.current = rootNode;
		}
		// Must run before the fixedHeight check below, because attachToParent is what sets
		// fixedHeight from resolveMaxWidth.
		attachToParent(rootNode, bounds);
		// A positive fixed height needs a vertical scroll view between the host and the wrapper so
		// content taller than that height can still be reached.
		if (rootNode.fixedHeight > 0) {
			verticalScroll = new VerticalScrollHost(context);
			verticalScroll.setVerticalScrollBarEnabled(false);
			verticalScroll
					.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Fill viewport stretches the wrapper to at least the scroll view's height when the
			// content is shorter.
			verticalScroll.setFillViewport(true);
			scrollHost.addView(verticalScroll);
			verticalScroll.addView(wrapper);
		} else {
			scrollHost.addView(wrapper);
		}
		// Pressed colour is forced opaque through the inherited opaqueColor.
		this.pressedColor = opaqueColor(this.pressedColor);
	}

	/**
	 * Creates an image component at the node's position and size. Once it is added, the node's
	 * size is replaced with the size the component reports, so the caller moves the cursor by the
	 * real width.
	 */
	private void addImageElement(UiNode currentNode, AbsoluteLayout canvas, LayoutNode node) {
		ImageComponent imageComponent = new ImageComponent(context, currentNode, node);
		imageComponent.setContainer(this.canvas);
		currentNode.view = imageComponent;
		imageComponent.next = this;
		imageComponent.setModel(currentNode);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				node.viewWidth, node.viewHeight, 
				node.x, node.y);
		imageComponent.applyLayout(layoutParams, bounds);
		
		imageComponent.setCallback(this.callback);
		imageComponent.addToContainer();
		// Padding is passed in the same order the padding getters use: resolveRight,
		// resolvePaddingLeft, resolveBottom, resolvePaddingTop, plus the service's density.
		imageComponent.setPadding(new Margins(currentNode.resolveRight(node.viewWidth),
				currentNode.resolvePaddingLeft(node.viewWidth), 
				currentNode.resolveBottom(node.viewWidth), 
				currentNode.resolvePaddingTop(node.viewWidth), 
				ServiceManager.getInstance(context).getService().getDensity()));
		node.viewWidth = imageComponent.getWidth();
		node.viewHeight = imageComponent.getHeight();
		node.view = imageComponent;
	}

	/**
	 * An unset width (0 or less) lays the widget out as WRAP_CONTENT and passes this row's bounds;
	 * a set width passes null bounds instead.
	 */
	private void addImageItemElement(UiNode currentNode, AbsoluteLayout canvas, LayoutNode node) {
		ImageWidget imageWidget = new ImageWidget(context, currentNode, node);
		imageWidget.setContainer(this.canvas);
		currentNode.view = imageWidget;
		imageWidget.next = this;
		imageWidget.setModel(currentNode);
		if (currentNode.textStyle != null) {
			imageWidget.setLabelTextSize(currentNode.textStyle.getTextSize());
			imageWidget.setBackgroundColor(currentNode.textStyle.getBackgroundColor());
		}
		if (node.viewWidth <= 0) {
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, node.viewHeight, node.x, node.y);
			imageWidget.layoutAndMeasure(layoutParams, bounds);
		} else {
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					node.viewWidth, node.viewHeight, 
					node.x, node.y);
			imageWidget.layoutAndMeasure(layoutParams, null);
		}
		imageWidget.setCallback(this.callback);
		// A background image is applied only when the model carries image data, data or a cssId.
		if (currentNode.imageData != null || currentNode.data != null
				|| currentNode.cssId != null) {
			imageWidget.applyBackground(currentNode.imageData);
		}
		imageWidget.addToContainer();
		node.viewWidth = imageWidget.getWidth();
		node.viewHeight = imageWidget.getHeight();
		node.view = imageWidget;
	}

	/**
	 * Capture views get no explicit layout params here; the node's size is read back from whatever
	 * the view reports after it is added.
	 */
	private void addCaptureElement(UiNode currentNode, AbsoluteLayout canvas, LayoutNode node) {
		AudioCaptureView audioView = new AudioCaptureView(context, currentNode, node);
		audioView.setContainer(this.canvas);
		currentNode.view = audioView;
		audioView.next = this;
		audioView.setCallback(this.callback);
		audioView.setCallback(ClickActionHandler.listener);
		audioView.addToContainer();
		audioView.setPadding(new Margins(currentNode.resolveRight(node.viewWidth),
				currentNode.resolvePaddingLeft(node.viewWidth), 
				currentNode.resolveBottom(node.viewWidth), 
				currentNode.resolvePaddingTop(node.viewWidth), 
				ServiceManager.getInstance(context).getService().getDensity()));
		node.viewWidth = audioView.getWidth();
		node.viewHeight = audioView.getHeight();
		node.view = audioView;
	}

	/**
	 * Creates a text item. The first time through, it may also build the text shown from the
	 * node's display string.
	 */
	private void addLabelElement(UiNode currentNode,LayoutNode node) {
		String scheme = null;
		// Runs at most once per node for depth 27, because pending is set to true inside; later
		// calls, including rebuilds from bind, reuse the stored scheme.
		if (currentNode.display != null && (currentNode.depth == 27) && !currentNode.pending) {
			ImageLoader imageLoader = new ImageLoader(context);
			imageLoader.load(currentNode.display);
			// The loaded text is read from the static ImageLoader.result after load returns.
			scheme = ImageLoader.result;
			String display = currentNode.display;
			currentNode.pending = true;
			int mode = 0;
			// The mode comes from errorMessage parsed as an integer; a missing or unparsable value
			// leaves mode 0.
			if (currentNode.errorMessage != null) {
				try {
					mode = Integer.parseInt(currentNode.errorMessage);
				} catch (Exception e) {
				}
			}
			// 0: converted text, 1: converted text and original on a new line, 2: original in brackets
			switch (mode) {
			case 1:
				if (scheme != null) {
					if (display != null)
						scheme = scheme + "\n" + display;
				} else
					scheme = display;
				break;
			// For example, loaded text "abc" with display "xyz" gives "abc\nxyz" in mode 1, "abc
			// [xyz]" in mode 2, and "abc" in mode 0. Any other mode, or a null loaded text, falls
			// back to "xyz".
			case 2:
				if (scheme != null) {
					if (display != null)
						scheme = scheme + " [" + display + "]";
				} else
					scheme = display;
				break;
			case 0:
				if (scheme == null)
					scheme = display;
				break;
			default:
				scheme = display;
				break;
			}
			// Stored on the model so the next build shows the same text without loading again.
			currentNode.scheme = scheme;
		}
		String displayText = currentNode.scheme != null ? currentNode.scheme : scheme;
		TextItemView textItemView = new TextItemView(context, currentNode, displayText, node);
		textItemView.setContainer(this.canvas);
		currentNode.view = textItemView;
		textItemView.next = this;
		textItemView.setModel(currentNode);
		textItemView.setTextSize(currentNode.textStyle.getTextSize());
		textItemView.setFontStyle(currentNode.textStyle.getFontStyle());
		textItemView.setBackgroundColor(currentNode.textStyle.getBackgroundColor());
		// The item is clickable only while the node is showing and has a url, a label, or a close
		// or exit action.
		textItemView.setClickEnabled((currentNode.showing && (currentNode.url != null || currentNode.label != null ||
				(currentNode.action != null && (currentNode.action.equalsIgnoreCase("close") || currentNode.action.equalsIgnoreCase("exit"))) )));
		// rawBody bytes are decoded with the platform default charset; when only maxHeight is set,
		// the text is set to null.
		if(currentNode.rawBody != null || currentNode.maxHeight != null){
			textItemView.setText(currentNode.rawBody != null ? new String(currentNode.rawBody) : null);
		}
		// Margins are built before layout because the fixed-width branch below subtracts them from
		// the width.
		Margins margins = new Margins(
				currentNode.resolveRight(node.viewWidth),
				currentNode.resolvePaddingLeft(node.viewWidth),
				currentNode.resolveBottom(node.viewWidth),
				currentNode.resolvePaddingTop(node.viewWidth),
				ServiceManager.getInstance(context).getService().getDensity());
		textItemView.applyStyles(currentNode);
		if (node.viewWidth <= 0) {
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					node.x, node.y);
			textItemView.layoutItem(layoutParams);
			
		} else {

			// For example, a width of 200 with margins.left and margins.right of 8 each lays the
			// text out 184 wide.
			node.viewWidth = node.viewWidth - (margins.left + margins.right);

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					node.viewWidth,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					node.x, node.y);

			textItemView.layoutItem(layoutParams);
		}
		textItemView.setCallback(this.callback);

		textItemView.addToContainer();
		textItemView.setPadding(margins);
		if (currentNode.imageData != null || currentNode.data != null
				|| currentNode.cssId != null) {
			textItemView.setBackgroundImage(currentNode.imageData);
		}

		node.viewWidth = textItemView.getWidth();
		node.viewHeight = textItemView.getHeight();
		node.view = textItemView;
		// Each row takes one measured line height, so a 40-pixel item with rows 3 reserves 120 and
		// is limited to 3 lines.
		if(currentNode.rows > 0){
			node.viewHeight *= currentNode.rows;
			((TextItemView)node.view).setMaxLines(currentNode.rows);
		}
	}

	/**
	 * The button's label is the model's scheme. Only the width can fall back to WRAP_CONTENT; the
	 * height is always the node's viewHeight.
	 */
	private void addButtonElement(UiNode currentNode, AbsoluteLayout canvas, LayoutNode node) {
		ButtonView buttonView = new ButtonView(
				context,
				currentNode.scheme, currentNode, node);
		buttonView.setContainer(this.canvas);
		currentNode.view = buttonView;
		buttonView.next = this;
		buttonView.setModel(currentNode);
		buttonView.setTextSize(currentNode.textStyle.getTextSize());
		buttonView.setTypeface(currentNode.textStyle.getFontStyle());
		buttonView.setBackgroundColor(currentNode.textStyle.getBackgroundColor());
		AbsoluteLayout.LayoutParams layoutParams;
		if (node.viewWidth <= 0) {
			layoutParams = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					node.viewHeight,
					node.x, node.y);
		} else{
			layoutParams = new AbsoluteLayout.LayoutParams(
					node.viewWidth, 
					node.viewHeight,
					node.x, node.y);
		}
		buttonView.applyLayout(layoutParams,bounds);
		
		buttonView.setCallback(this.callback);
		buttonView.setBackgroundImage(currentNode.imageData);
		buttonView.addToContainer();
		buttonView.setPadding(new Margins(currentNode.resolveRight(node.viewWidth),
				currentNode.resolvePaddingLeft(node.viewWidth), 
				currentNode.resolveBottom(node.viewWidth), 
				currentNode.resolvePaddingTop(node.viewWidth), 
				ServiceManager.getInstance(context).getService().getDensity()));
		node.viewWidth = buttonView.getWidth();
		node.viewHeight = buttonView.getHeight();
		node.view = buttonView;
	}

	/**
	 * Creates an edit field. configure returns an input type that decides whether a stored value
	 * is loaded.
	 */
	private void addEditElement(UiNode currentNode, AbsoluteLayout canvas, LayoutNode node) {
		EditElement editElement = new EditElement(context, node,layoutManager);
		editElement.setCallback(this.callback);
		int inputType = editElement.configure(currentNode.columns, currentNode.strikethrough, currentNode.lang);
		if(currentNode.textStyle != null ){
			if(currentNode.textStyle.hasTextColor())
				editElement.setTextColor(currentNode.textStyle.getTextColor());
			editElement.setTextSize(currentNode.textStyle.getTextSize());
			editElement.setFontStyle(currentNode.textStyle.getFontStyle());
			editElement.setBackgroundColor(currentNode.textStyle.getBackgroundColor());
		}
		// A non-zero scrollPos makes the field read-only with text colour 0; the style block
		// further down sets the style's text colour again afterwards when it has one.
		if (currentNode.scrollPos != 0) {
			editElement.setTextColor(0);
			editElement.setEditable(false);
		}
		if (currentNode.host != null)
			editElement.setHost(currentNode.host);
		if (currentNode.isSizeSet()) {
			editElement.setMaxLines(currentNode.getSize());
		}
		// Input types 3 and 6 skip value loading. Otherwise the value is looked up by name,
		// replaced by the alias lookup whenever alias is non-empty (even when that lookup is
		// empty), then falls back to the stored property by name, and finally to the scheme.
		if (inputType != 3 && inputType != 6) {

			String value = CacheStore.getInstance(context).getValue(
					currentNode.name);
			if (!TextUtils.isEmpty(currentNode.alias))
				value = CacheStore.getInstance(context).getValue(currentNode.alias);
			if (TextUtils.isEmpty(value))
				value = CacheStore.getInstance(context).getProperty(
						currentNode.name);

			editElement.setValue(TextUtils.isEmpty(value) && currentNode.scheme != null ? currentNode.scheme
					: value);
		}
		if (node.selected) {
			editElement.selectText();
		}
		
		// Colours are applied a second time after the value is set, so the style's text and
		// background colours are what remain on the field.
		if(currentNode.textStyle != null ){
			if(currentNode.textStyle.hasTextColor())
				editElement.setTextColor(currentNode.textStyle.getTextColor());
			if(currentNode.textStyle.hasBackgroundColor())
				editElement.setBackgroundColor(currentNode.textStyle.getBackgroundColor());
		}
		editElement.setLabel(currentNode.target);
		editElement.setContainer(this.canvas);
		currentNode.view = editElement;
		// node.view is set before layout here, unlike most other builders, which set it at the
		// end.
		node.view = editElement;
		editElement.setModel(currentNode);
		AbsoluteLayout.LayoutParams layoutParams = null;
		if (node.viewWidth <= 0) {
			layoutParams = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					node.viewHeight,
					node.x, node.y);
		}

		else {
			layoutParams = new AbsoluteLayout.LayoutParams(
					node.viewWidth, node.viewHeight,
					node.x, node.y);
		}

		editElement.finalizeLayoutParams(layoutParams);
		editElement.addToContainer();
		editElement.setPadding(new Margins(currentNode.resolveRight(node.viewWidth),
				currentNode.resolvePaddingLeft(node.viewWidth),
				currentNode.resolveBottom(node.viewWidth),
				currentNode.resolvePaddingTop(node.viewWidth),
				ServiceManager.getInstance(context).getService().getDensity()));
		if(currentNode.rows > 0)
			editElement.setRows(currentNode.rows);
		editElement.setBackgroundImage(currentNode.imageData);

		node.viewWidth = editElement.getWidth();
		node.viewHeight = editElement.getHeight();
	}

	/**
	 * Padding is applied before the layout params, and the callback is set only after the element
	 * is in the container.
	 */
	private void addSelectElement(UiNode currentNode, AbsoluteLayout canvas, LayoutNode node) {
		SelectElement selectElement = new SelectElement(context, null, currentNode, node, layoutManager);
		selectElement.setContainer(this.canvas);
		currentNode.view = selectElement;
		selectElement.setModel(currentNode);
		node.view = selectElement;
		selectElement.setPadding(new Margins(currentNode.resolveRight(node.viewWidth),
				currentNode.resolvePaddingLeft(node.viewWidth), 
				currentNode.resolveBottom(node.viewWidth), 
				currentNode.resolvePaddingTop(node.viewWidth), 
				ServiceManager.getInstance(context).getService().getDensity()));
		if (node.viewWidth <= 0) {
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					node.viewHeight,
					node.x, node.y);
			selectElement.finalizeLayoutParams(layoutParams);
		} else {
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					node.viewWidth,
					node.viewHeight,
					node.x, node.y);
			selectElement.finalizeLayoutParams(layoutParams);
		}
		selectElement.addToContainer();
		selectElement.setBackgroundImage(currentNode.imageData);
		selectElement.setCallback(this.callback);
		node.viewWidth = selectElement.getWidth();
		node.viewHeight = selectElement.getHeight();
	}

	/**
	 * Builds a different widget depending on columns: 2 gives an option group, 3 or 4 a radio
	 * field, and 1 a counter. Any other value builds nothing and leaves the node's view and size
	 * as they were.
	 */
	private void addDynamicElement(UiNode currentNode, AbsoluteLayout canvas, LayoutNode node) {
		if (currentNode.columns == 2) {
			OptionGroupView optionGroupView = new OptionGroupView(context, null,
					currentNode, node, bounds);
			optionGroupView.setCallback(this.callback);
			optionGroupView.setContainer(this.canvas);
			currentNode.view = optionGroupView;
			optionGroupView.setModel(currentNode);
			node.view = optionGroupView;
			optionGroupView.setPadding(new Margins(currentNode.resolveRight(node.viewWidth),
					currentNode.resolvePaddingLeft(node.viewWidth), 
					currentNode.resolveBottom(node.viewWidth), 
					currentNode.resolvePaddingTop(node.viewWidth), 
					ServiceManager.getInstance(context).getService().getDensity()));
			if (node.viewWidth <= 0) {
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						node.viewHeight,
						node.x, node.y);
				optionGroupView.measureHeight(layoutParams);
			} else {
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						node.viewWidth,
						node.viewHeight,
						node.x, node.y);
				optionGroupView.measureHeight(layoutParams);
			}

			optionGroupView.addToContainer();
			optionGroupView.loadBackground(currentNode.imageData);
			node.viewWidth = optionGroupView.getWidth();
			node.viewHeight = optionGroupView.getHeight();
		} else if (currentNode.columns == 4 || currentNode.columns == 3) {
			RadioChoiceField radioField = new RadioChoiceField(context, null,
					currentNode, node);
			radioField.setCallback(this.callback);
			radioField.setContainer(this.canvas);
			currentNode.view = radioField;
			radioField.setModel(currentNode);
			node.view = radioField;
			radioField.setPadding(new Margins(currentNode.resolveRight(node.viewWidth),
					currentNode.resolvePaddingLeft(node.viewWidth), 
					currentNode.resolveBottom(node.viewWidth), 
					currentNode.resolvePaddingTop(node.viewWidth), 
					ServiceManager.getInstance(context).getService().getDensity()));
			// An unset radio width fills the bounds width less the two horizontal padding values,
			// e.g. 300 - (10 + 10) = 280.
			if (node.viewWidth <= 0) {
				int width = bounds.rect.width() - (currentNode.resolveRight(node.viewWidth) 
						+currentNode.resolveBottom(node.viewWidth));
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						width,
						node.viewHeight,
						node.x, node.y);
				radioField.measureHeight(layoutParams);
			} else {
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						node.viewWidth,
						node.viewHeight,
						node.x, node.y);
				radioField.measureHeight(layoutParams);
			}
			radioField.addToContainer();
			radioField.setBackgroundImage(currentNode.imageData);
			node.viewWidth = radioField.getWidth();
			node.viewHeight = radioField.getHeight();
		} else if (currentNode.columns == 1) {
			CounterView counterView = new CounterView(context, currentNode, node);
			counterView.setCallback(this.callback);
			counterView.setContainer(this.canvas);
			// Entry titles are added before the model is set, so the item list exists when the
			// initial value is chosen below.
			for (int i = 0; i < currentNode.entries.size(); i++) {
				counterView.addItem(currentNode.entries.elementAt(i).title);
			}
			currentNode.view = counterView;
			counterView.setModel(currentNode);
			node.view = counterView;
			counterView.setPadding(new Margins(currentNode.resolveRight(node.viewWidth),
					currentNode.resolvePaddingLeft(node.viewWidth), currentNode
					.resolveBottom(node.viewWidth), currentNode
					.resolvePaddingTop(node.viewWidth), ServiceManager
					.getInstance(context).getService().getDensity()));
			if (node.viewWidth <= 0) {
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						node.viewHeight,
						node.x, node.y);
				counterView.finalizeLayoutParams(layoutParams);
			} else {
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						node.viewWidth,
						node.viewHeight,
						node.x, node.y);
				counterView.finalizeLayoutParams(layoutParams);
			}

			counterView.addToContainer();
			counterView.setBackgroundImage(currentNode.imageData);
			String value = CacheStore.getInstance(context).getValue(currentNode.name);
			if(!TextUtils.isEmpty(currentNode.alias))
				value = CacheStore.getInstance(context).getValue(currentNode.alias);
			// Initial value priority: the first rgbPixels entry is added as an item; otherwise the
			// cached value under alias or name is used; otherwise the first item is selected when
			// there is one.
			if (currentNode.rgbPixels != null
					&& currentNode.rgbPixels.length > 0) {
				counterView
				.addItem(currentNode.rgbPixels[0]);
			}else if(!TextUtils.isEmpty(value)){
				counterView.setValue(value);
			} else if (counterView.items.size() > 0) {
				counterView.setSelectedIndex(0);
			}

			// Listeners are attached only after the initial value is in place.
			counterView.attachListeners();

			node.viewWidth = counterView.getWidth();
			node.viewHeight = counterView.getHeight();
		}
	}

	/**
	 * Rewinds the cursor to the padded top-left corner before bind places the children again. For
	 * example, width 320 with left and right padding 10 and top padding 5 gives Rect(10, 5, 310,
	 * viewHeight) and a cursor at (10, 5). It reads rootNode.viewWidth, so resizeToBounds must run
	 * first.
	 */
	protected void resetBounds() {
		bounds.rect = new Rect(getPaddingLeft(rootNode.viewWidth),
				getPaddingTop(rootNode.viewWidth),
				rootNode.viewWidth - getPaddingRight(rootNode.viewWidth), rootNode.viewHeight);
		bounds.left = bounds.rect.left;
		bounds.top = bounds.rect.top;
		bounds.current = null;
		bounds.maxWidth = 0;
		bounds.maxHeight = 0;
		bounds.offsetY = 0;
		bounds.offsetX = 0;
		bounds.minLeft = 0;
		bounds.lastChild = null;
	}

	/**
	 * Padding getters used by resetBounds, placeNode, addToContainer and the sized-element
	 * builders; each reads a different resolver of the model at the given width.
	 */
	public int getPaddingLeft(int width) {
		return model.resolveRight(width);
	}

	public int getPaddingRight(int width) {
		return model.resolveBottom(width);
	}

	public int getPaddingTop(int width) {
		return model.resolvePaddingLeft(width);
	}

	/**
	 * Splits the root width into whole cells of cellSize and returns the width per cell. For
	 * example, 320 with cellSize 140 gives 2 cells of 160. A root narrower than one cell gives 0
	 * columns and returns cellSize itself.
	 */
	private int computeCellWidth() {
		int cellWidth = cellSize;
		int columns = rootNode.viewWidth / cellSize;
		cellWidth = (columns > 0) ? (rootNode.viewWidth / columns) : cellWidth;
		return cellWidth;
	}

	// Widest text among the leaves, or -1 when a leaf has no fixed text width.
	private int computeRowWidth(LayoutNode node) {
		int rowWidth = 0;
		int size = node.children.size();
		if (size > 0) {
			for (int c = 0; c < size; c++) {
				int childWidth = computeRowWidth(node.children.elementAt(c));
				if (childWidth == -1) {
					return -1;
				}
				if (rowWidth < childWidth) {
					rowWidth = childWidth;
				}
			}
			return rowWidth;
		}
		// A leaf ImageWidget with rawBody counts with its positive width. One without rawBody
		// gives -1, which makes every caller up the tree return -1. Leaves of any other view type
		// count as 0.
		if (node.view instanceof ImageWidget) {
			if (node.model.rawBody != null) {
				ImageWidget imageWidget = (ImageWidget) node.view;
				if (0 < imageWidget.getWidth()) {
					rowWidth = imageWidget.getWidth();
				}
			} else {
				rowWidth = -1;
			}
		}
		return rowWidth;
	}

	/**
	 * Lays out the existing children again without building new leaf nodes. It resizes the root to
	 * the parent bounds, rewinds the cursor, and moves and resizes each child in model order,
	 * recursing into nested containers. Finally it finishes the row with placeNode and refreshes
	 * the background. addToContainer calls it for the "equal" width mode after the common width is
	 * known.
	 */
	@Override
	public void bind(LayoutNode node, LayoutBounds parentBounds) {
		// Order matters: resetBounds reads the root width that resizeToBounds has just set.
		resizeToBounds(rootNode, parentBounds);
		resetBounds();
		for (int i = 0; i < model.children.size(); i++) {
			UiNode currentNode = model.children.elementAt(i);
			// Children without a url inherit the container's url.
			if (model.url != null && currentNode.url == null) {
				currentNode.url = model.url;
			}
			try {
				if (currentNode.view != null) {
					// Each layout node of a hidden child is collapsed to zero size at the current
					// cursor and the child is skipped, so it takes no room in the row. An
					// exception in this block is swallowed, and the child is then laid out as if
					// visible.
					if (!currentNode.scrollable) {
						for (int f = 0; f < currentNode.layoutNodes.size(); f++) {
							currentNode.view.getView().setVisibility(View.GONE);
							LayoutNode childNode = currentNode.layoutNodes
									.elementAt(f);
							childNode.viewHeight = 0;
							childNode.viewWidth = 0;
							childNode.left = bounds.left;
							childNode.top = bounds.top;
							childNode.x = bounds.left;
							childNode.y = bounds.top
									+ currentNode.resolveLeft(rootNode.viewWidth);
							childNode.maxRight = bounds.rect.right;
						}
						continue;
					} else {
						currentNode.view.getView().setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception ex) {
			}
			if ((currentNode.children != null && currentNode.children.size() > 0)
					|| currentNode.depth == 33) {
				// bind reuses the LayoutNode made on the first build, the first entry of
				// layoutNodes, instead of creating a new one.
				LayoutNode childNode = currentNode.layoutNodes
						.elementAt(0);
				bounds.current = childNode;
				if (childNode.view instanceof LayoutContainer || childNode.view instanceof ElementContainer) {
					// In equal mode the nested node gets the common width and visible is set,
					// which makes its resizeToBounds keep that width instead of recomputing it.
					if(childNode.parent.model.minWidth != null && childNode.parent.model.minWidth.equalsIgnoreCase("equal")){
						childNode.viewWidth = equalWidth;
						childNode.visible = true;
					}
					childNode.view.bind(rootNode, bounds);
				}
				// The cursor moves to the child's right edge plus its resolveHeight margin, e.g. x
				// 10, width 100 and margin 4 put the next child's left at 114.
				bounds.left = childNode.x
						+ childNode.viewWidth
						+ childNode.model.resolveHeight(childNode.bounds.rect.width());
				// maxWidth is the widest single child including both horizontal margins, not the
				// sum of the row.
				if (bounds.maxWidth < childNode.viewWidth
						+ childNode.model.resolveHeight(childNode.bounds.rect.width())
						+ childNode.model.resolveWidth(childNode.bounds.rect.width()))
					bounds.maxWidth = childNode.viewWidth
							+ childNode.model.resolveHeight(childNode.bounds.rect.width())
							+ childNode.model.resolveWidth(childNode.bounds.rect.width());
				if (bounds.maxHeight < childNode.viewHeight
						+ childNode.model.resolveLeft(childNode.bounds.rect.width())
						+ childNode.model.resolveTop(childNode.bounds.rect.width()))
					bounds.maxHeight = childNode.viewHeight
							+ childNode.model.resolveLeft(childNode.bounds.rect.width())
							+ childNode.model.resolveTop(childNode.bounds.rect.width());
				childNode.view.updateLayoutParams(new AbsoluteLayout.LayoutParams(childNode.viewWidth,
						childNode.viewHeight, childNode.x, childNode.y));
			} else if (currentNode.depth != 23 && currentNode.depth != 24
					&& currentNode.depth != 7 && currentNode.depth != 28) {
				LayoutNode childNode = currentNode.layoutNodes
						.elementAt(0);
				bounds.current = childNode;
				if (currentNode.depth == 22 || currentNode.depth == 2
						|| currentNode.depth == 27) {
					childNode.view.onShow();
				} else if (currentNode.depth == 13 || currentNode.depth == 26) {
					childNode.view.onShow();
				} else if (currentNode.depth == 9) {
					childNode.view.onShow();
				} else if (currentNode.depth == 1) {
					childNode.view.onShow();
				}
				childNode.parent = rootNode;
				childNode.model = currentNode;
				childNode.maxRight = rootNode.viewWidth - 1;
				childNode.left = bounds.left;
				childNode.top = bounds.top;
				// The cursor moves by the child's leading margin before x is taken, so a cursor at
				// 114 with margin 6 gives x 120.
				bounds.left += currentNode.resolveWidth(rootNode.viewWidth);
				childNode.x = bounds.left;
				childNode.y = bounds.top
						+ currentNode.resolveLeft(rootNode.viewWidth);
				childNode.bounds = bounds;
				if(childNode.parent.model.minWidth != null && childNode.parent.model.minWidth.equalsIgnoreCase("equal")){
					childNode.viewWidth = equalWidth;
					childNode.visible = true;
				}else{
					// Outside equal mode the width is recomputed from the bounds width, and the
					// height from the service's screen height.
					childNode.viewWidth = currentNode.resolveMinWidth(bounds.rect
							.width());
				}
				childNode.viewHeight = currentNode.resolveMinHeight(ServiceManager
						.getInstance(context).getService().getScreenHeight());

				// addElement refits the existing view. Some depths are rebuilt by it, and its size
				// is read back into the node.
				addElement(currentNode, childNode);

				bounds.left = childNode.x
						+ childNode.viewWidth
						+ childNode.model.resolveHeight(bounds.rect
								.width());
				if (bounds.maxWidth < childNode.viewWidth
						+ childNode.model.resolveHeight(bounds.rect.width())
						+ childNode.model.resolveWidth(bounds.rect.width()))
					bounds.maxWidth = childNode.viewWidth
							+ childNode.model.resolveHeight(bounds.rect.width())
							+ childNode.model.resolveWidth(bounds.rect.width());
				if (bounds.maxHeight < childNode.viewHeight
						+ childNode.model.resolveLeft(bounds.rect.width()) 
						+ childNode.model.resolveTop(bounds.rect.width()))
					bounds.maxHeight = childNode.viewHeight
							+ childNode.model.resolveLeft(bounds.rect.width())
							+ childNode.model.resolveTop(bounds.rect.width());
				if (childNode.view != null)
					childNode.view.updateLayoutParams(new AbsoluteLayout.LayoutParams(childNode.viewWidth,
							childNode.viewHeight, childNode.x, childNode.y));
			}
		}
		// The row is finished only after every child has moved the cursor, because placeNode sizes
		// the root from the final cursor and maxHeight.
		placeNode(rootNode);
		bindModel(model);
	}

	/**
	 * Mirrors the row for right-to-left layout around the last child's right edge plus its margin.
	 * Each x becomes that edge minus x minus width, e.g. an edge of 300 turns x 10, width 50 into
	 * x 240.
	 */
	public void alignRightEdge(LayoutNode node) {
		if (node.children.size() > 0) {
			LayoutNode lastChild = node.children.elementAt(node.children
					.size() - 1);
			int xPosition = lastChild.x
					+ lastChild.viewWidth
					+ lastChild.model.resolveHeight(lastChild.bounds.rect
							.width());
			for (int c = 0; c < node.children.size(); c++) {
				LayoutNode child = node.children.elementAt(c);
				child.x = xPosition - child.x - child.viewWidth;
				if (child.view != null)
					child.view.updateLayoutParams(new AbsoluteLayout.LayoutParams(child.viewWidth,
							child.viewHeight, child.x, child.y));
			}
		}
	}

	/**
	 * Paints the scroll host's background and sets its layout height to the root's height, so it
	 * must run after the host has layout params, that is after addToContainer has added it.
	 */
	@Override
	public void bindModel(UiNode currentNode) {
		int spanX = 0;
		if (currentNode.parent == null) {
			spanX = rootNode.bounds.rect.width();
		} else {
			spanX = rootNode.viewWidth;
		}
		int resId = 0;
		// Background priority is a drawable resource named by cssId, then imageData, then a
		// backgroundCorners background, then the style background colour.
		if (!TextUtils.isEmpty(currentNode.cssId))
			resId = context.getResources().getIdentifier(currentNode.cssId,
					"drawable", context.getPackageName());
		// A resource bitmap is cached under its cssId. It is decoded only on a cache miss and
		// becomes a nine-patch drawable when its chunk is valid, otherwise a plain bitmap
		// drawable.
		if (resId > 0) {
			Bitmap bitmap = null;
			Drawable drawable = null;
			try {
				bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(currentNode.cssId);
				if(bitmap == null){
					bitmap = BitmapFactory.decodeResource(context.getResources(),resId);
					if(bitmap != null){
						ImageCache.getInstance(context).addBitmapToCache(currentNode.cssId, bitmap);
					}
				}
				if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
					drawable = new NinePatchDrawable(
							bitmap,
							bitmap.getNinePatchChunk(),
							new Rect(), null);
				} else {
					drawable = new BitmapDrawable(bitmap);					
				}
				scrollHost.setBackgroundDrawable(drawable);
				backgroundDrawable = drawable;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (currentNode.imageData != null) {
			Bitmap bitmap = null;
			Drawable drawable = null;
			try {
				// Image data bitmaps are cached under the model's data field, cast to String.
				bitmap = ImageCache.getInstance(context).getBitmapFromMemCache((String) currentNode.data);
				if(bitmap == null){
					bitmap = BitmapFactory.decodeByteArray(model.imageData,
							0, model.imageData.length);
					if(bitmap != null){
						ImageCache.getInstance(context).addBitmapToCache((String)currentNode.data, bitmap);
					}
				}
				if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
					drawable = new NinePatchDrawable(
							bitmap,
							bitmap.getNinePatchChunk(),
							new Rect(), null);
				} else {
					drawable = new BitmapDrawable(bitmap);					
				}
				scrollHost.setBackgroundDrawable(drawable);
				backgroundDrawable = drawable;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// With no image, the old drawable is cleared first. backgroundCorners then builds a
			// shaped drawable using the inherited backgroundColor; failing that, the style's
			// background colour is used, made opaque.
			scrollHost.setBackgroundDrawable(null);
			backgroundDrawable = null;
			if(currentNode.backgroundCorners != null){
				backgroundDrawable = ViewUtils.createBackgroundDrawable(currentNode.backgroundCorners, backgroundColor);
				scrollHost.setBackgroundDrawable(backgroundDrawable);
			}else if(currentNode.textStyle.hasBackgroundColor()){
				scrollHost.setBackgroundColor(opaqueColor(currentNode.textStyle.getBackgroundColor()));
			}
		}
		scrollHost.getLayoutParams().height = rootNode.viewHeight;

	}

	/**
	 * Refits an existing child during bind. For depths 10, 11, 3, 4 and 6 the view built earlier
	 * only gets new layout params. Depths 13, 26, 22, 2, 27, 1 and 9 build a new widget through
	 * the same builders as the first build. Depths 36 and 30 keep their size, and all other depths
	 * change nothing.
	 */
	public void addElement(UiNode currentNode, LayoutNode node) {
		if (currentNode.depth == 13
				|| currentNode.depth == 26) {
			addImageItemElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 10
				|| currentNode.depth == 11) {
			int w = (node.viewWidth <= 0) ?
					ViewGroup.LayoutParams.WRAP_CONTENT : node.viewWidth;
			int h = (node.viewHeight > 0) ? node.viewHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
			node.view.finalizeLayoutParams(new AbsoluteLayout.LayoutParams(w, h, node.x, node.y));
			node.viewWidth = node.view.getWidth();
			node.viewHeight = node.view.getHeight();
		} else if (currentNode.depth == 22 || currentNode.depth == 2 || currentNode.depth == 27) {
			addLabelElement(currentNode, node);
		} else if (currentNode.depth == 1) {
			addButtonElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 3) {
			// An unset width for depth 3 fills the root's inner width, e.g. 320 less 10 and 10 of
			// padding gives 300; an unset height wraps content.
			int w = (node.viewWidth <= 0) ?
					(rootNode.viewWidth  - (getPaddingLeft(rootNode.viewWidth) + getPaddingRight(rootNode.viewWidth))) : node.viewWidth;
			int h = (node.viewHeight > 0) ? node.viewHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
			node.view.finalizeLayoutParams(new AbsoluteLayout.LayoutParams(w, h, node.x, node.y));
			node.viewWidth = node.view.getWidth();
			node.viewHeight = node.view.getHeight();
		} else if (currentNode.depth == 4 && node.view != null) {
			int w = (node.viewWidth <= 0) ?
					ViewGroup.LayoutParams.WRAP_CONTENT : node.viewWidth;
			int h = (node.viewHeight > 0) ? node.viewHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
			node.view.finalizeLayoutParams(new AbsoluteLayout.LayoutParams(w, h, node.x, node.y));
			node.viewWidth = node.view.getWidth();
			node.viewHeight = node.view.getHeight();
		} else if (currentNode.depth == 9) {
			addCaptureElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 6) {
			int w = (node.viewWidth <= 0) ?
					ViewGroup.LayoutParams.WRAP_CONTENT : node.viewWidth;
			int h = (node.viewHeight > 0) ? node.viewHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
			node.view.finalizeLayoutParams(new AbsoluteLayout.LayoutParams(w, h, node.x, node.y));
			node.viewWidth = node.view.getWidth();
			node.viewHeight = node.view.getHeight();
		} else if (currentNode.depth == 36 || currentNode.depth == 30) {
			// These keep the size they were built with.
			if (node.viewWidth <= 0)
				node.viewWidth = node.view.getWidth();
			if (node.viewHeight <= 0)
				node.viewHeight = node.view.getHeight();
		}
	}

	/**
	 * First-build dispatch by depth, used by addToContainer. Depths with no branch create no
	 * widget, which leaves currentNode.view unchanged.
	 */
	public void addElementByType(UiNode currentNode, LayoutNode node) {
		if (currentNode.depth == 13 || currentNode.depth == 26) {
			addImageItemElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 10 || currentNode.depth == 11) {
			addImageElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 22 || currentNode.depth == 2 || currentNode.depth == 27) {
			addLabelElement(currentNode, node);
		} else if (currentNode.depth == 1) {
			addButtonElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 3) {
			addEditElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 4) {
			addDynamicElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 9) {
			addCaptureElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 6) {
			addSelectElement(currentNode, this.canvas, node);
		} else if (currentNode.depth == 36) {
			// Depths 36, 30 and 37 all size themselves from the row through addSizedElement.
			addSizedElement(new NumberPager(context, currentNode, node), currentNode, node);
		} else if (currentNode.depth == 30) {
			addSizedElement(new TimedPanel(context, currentNode, node), currentNode, node);
		} else if (currentNode.depth == 37) {
			addSizedElement(new WebViewWidget(context, currentNode, node), currentNode, node);
		}
		// Gesture handlers are answered on the node's view by a GestureWidget; the number widget
		// has its own, and a counter's or drop-down's "onchange" is no gesture.
		if (currentNode.gestureActions != null && currentNode.depth != 36 && currentNode.view != null
				&& !currentNode.gestureActions.containsKey("onchange")) {
			new GestureWidget(context, currentNode, currentNode.view.getView()).setCallback(this.callback);
		}
	}

	/**
	 * Builds a widget that takes its size from the node: an unset width fills the row's inner
	 * width, and an unset height becomes the height the view measures at that width.
	 */
	private void addSizedElement(BaseWidget widget, UiNode currentNode, LayoutNode node) {
		// An unset width fills the inner width, e.g. 320 - (10 + 10) = 300.
		if (node.viewWidth <= 0) {
			node.viewWidth = rootNode.viewWidth - (getPaddingLeft(rootNode.viewWidth) + getPaddingRight(rootNode.viewWidth));
		}
		widget.setContainer(this.canvas);
		currentNode.view = widget;
		widget.next = this;
		widget.setCallback(this.callback);
		widget.addToContainer();
		// Measured with an exact width and an unbounded height, so the height is what the content
		// needs at that width. It is written to the view's layout params and to widget.height so
		// both report the same value.
		if (node.viewHeight <= 0) {
			widget.getView().measure(View.MeasureSpec.makeMeasureSpec(node.viewWidth, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			node.viewHeight = widget.getView().getMeasuredHeight();
			widget.getView().getLayoutParams().height = node.viewHeight;
			widget.height = node.viewHeight;
		}
		node.view = widget;
	}

	/**
	 * Enables or disables only the direct children that have a view. A null children list is
	 * treated as empty. Nested ElementContainers pass the change down through their own enable and
	 * disable.
	 */
	public static void setChildrenEnabled(UiNode model, boolean enable) {
		for (int i = 0; model.children != null && i < model.children.size(); i++) {
			UiNode child = model.children.elementAt(i);
			if (child.view != null) {
				if (enable) {
					child.view.enable();
				} else {
					child.view.disable();
				}
			}
		}
	}

	/**
	 * Moves the scroll host only when this widget sits in an AbsoluteLayout. Non-positive sizes,
	 * such as WRAP_CONTENT (-2) or MATCH_PARENT (-1), leave the current width and height
	 * unchanged, while x and y are always copied.
	 */
	@Override
	public void updateLayoutParams(AbsoluteLayout.LayoutParams layoutParams) {
		if (container instanceof AbsoluteLayout) {
			
			((AbsoluteLayout.LayoutParams)scrollHost.getLayoutParams()).x = layoutParams.x;
			((AbsoluteLayout.LayoutParams)scrollHost.getLayoutParams()).y = layoutParams.y;
			if(layoutParams.width > 0)
				((AbsoluteLayout.LayoutParams)scrollHost.getLayoutParams()).width = layoutParams.width;
			if(layoutParams.height > 0)
				((AbsoluteLayout.LayoutParams)scrollHost.getLayoutParams()).height = layoutParams.height;
		}
	}

	/**
	 * Unlike updateLayoutParams, copies all four values as given, including non-positive sizes,
	 * and does nothing when the host has no layout params yet.
	 */
	public void applyLayoutParams(AbsoluteLayout.LayoutParams layoutParams) {
		if (container instanceof AbsoluteLayout) {
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) scrollHost.getLayoutParams();
			if (params != null) {
				params.width = layoutParams.width;
				params.height = layoutParams.height;
				params.x = layoutParams.x;
				params.y = layoutParams.y;
			}
		}
	}

	// Spreads the spare width evenly over the visible children as extra padding.
	public void distributeExtraWidth(LayoutNode parentNode, int spareWidth) {
		int childCount = parentNode.children.size();
		int visibleCount = parentNode.countVisibleChildren();
		Margins bound = new Margins(0, 0, 0, 0,ServiceManager
				.getInstance(context).getService().getDensity());
		if (childCount > 0 && visibleCount > 0) {
			int currentLeft = parentNode.children.elementAt(0).x;
			// The spare width is split into a whole share per item plus a remainder. The first
			// visible items each take one remainder pixel. For example, spareWidth 10 with visibleCount 3
			// gives 3 each, and the first item gets 4.
			int extraFreePixels = spareWidth % visibleCount;
			int baseExtraPixels = (int) ((float) spareWidth / visibleCount);
			// A spare width smaller than the visible count gives a share of 0, and nothing is
			// distributed; e.g. 2 spare pixels over 3 items leaves every child as it was.
			if (baseExtraPixels > 0) {
				for (int i = 0; i < parentNode.children.size(); i++) {
					LayoutNode node = parentNode.children.elementAt(i);
					// Children without a model or not scrollable are skipped and take no remainder
					// pixel.
					if (node.model == null)
						continue;
					if(!node.model.scrollable)
						continue;
					// x is only ever raised, so a child after a widened one is pushed right to
					// stay behind it.
					if (node.x <= currentLeft)
						node.x = currentLeft;
					int extraPixelPerItem = baseExtraPixels;

					if (extraFreePixels > 0) {
						extraFreePixels = extraFreePixels - 1;
						extraPixelPerItem += 1;

					}
					// An odd share puts the larger half on the right: 5 gives left 2 and right 3.
					bound.right = (extraPixelPerItem % 2 == 0) ? extraPixelPerItem / 2
							: (extraPixelPerItem / 2) + 1;
					bound.left = (extraPixelPerItem / 2);
					int totalPadding = bound.left + bound.right;
					spareWidth = spareWidth - totalPadding;

					// setPadding replaces the padding, so children other than LayoutContainers get
					// their own resolved padding added back on top of the share.
					if (!(node.view instanceof LayoutContainer)) {
						bound.left += node.model.resolveRight(parentNode.viewWidth);
						bound.right += node.model.resolveBottom(parentNode.viewWidth);
					}
					if (node.view != null)
						node.view.setPadding(bound);

					node.viewWidth = node.viewWidth + totalPadding;
					// The last child in the list absorbs whatever spare width is left after the shares, so
					// the row reaches the full width.
					if (i == parentNode.children.size() - 1) {
						node.viewWidth = node.viewWidth+ spareWidth;
					}
					if (node.view != null)
						node.view
								.updateLayoutParams(new AbsoluteLayout.LayoutParams(
												node.viewWidth,
												node.viewHeight, node.x,
												node.y));
					currentLeft = node.x
							+ node.viewWidth
							+ node.model.resolveHeight(parentNode.bounds.rect.width());

					// The parent's width is recomputed after each child as the running right edge
					// plus resolveBottom, so it ends at the last processed child.
					parentNode.viewWidth = currentLeft
							+ parentNode.model.resolveBottom(parentNode.viewWidth);

				}
			}
		}
	}

	/**
	 * Finishes the row: it sizes the node from the cursor and maxHeight, may hand spare width to
	 * the children, aligns them, and applies the result to the scroll host. The node is always
	 * rootNode in this class, and bounds must hold the state left after every child was placed.
	 */
	public void placeNode(LayoutNode node) {
		// The bottom of the content is the cursor top plus the tallest child (with margins) plus
		// resolvePaddingTop.
		node.contentBottom = bounds.top + bounds.maxHeight
				+ node.model.resolvePaddingTop(node.viewWidth);
		// Content ends at the larger of minLeft and the cursor's left.
		int left = (bounds.minLeft > bounds.left) ? bounds.minLeft : bounds.left;
		int spareWidth = 0;
		// With no minWidth, or "equal" on a node not marked visible, the width shrinks to the
		// content. For example, content ending at 250 with right padding 10 gives 260, and a
		// bounds width of 320 leaves 60 spare. Otherwise the spare is whatever the set width
		// exceeds the content by.
		if ((node.model.minWidth == null || node.model.minWidth
				.equals("equal"))
				&& !node.visible) {
			node.viewWidth = left + getPaddingRight(node.viewWidth);
			int maxWidth = bounds.rect.width();
			if (node.viewWidth < maxWidth) {
				spareWidth = maxWidth - node.viewWidth;
			}
		} else if (node.viewWidth > (getPaddingRight(node.viewWidth) + left)) 
			spareWidth = node.viewWidth - (left + getPaddingRight(node.viewWidth));
		// Without minHeight the height is the content bottom. With minHeight it is the larger of
		// the current height and the root's content bottom.
		if(node.model.minHeight == null){
			node.viewHeight = node.contentBottom;
		}else{
			node.viewHeight = node.viewHeight > rootNode.contentBottom ? node.viewHeight :rootNode.contentBottom;
		}
		// Spare width is shared among the children only when spanX is 2.
		if (spareWidth > 0 && node.model.spanX == 2) {
			distributeExtraWidth(node, spareWidth);
		}
		
		// Clamped after distribution, so the row never reports more than the bounds width.
		if (node.viewWidth > bounds.rect.width())
			node.viewWidth = bounds.rect.width();
		alignChildren(node);
		if (node.children != null && node.children.size() == 1
				&& node.children.elementAt(0).view != null 
				&& node.children.elementAt(0).view instanceof TextItemView) {
			
			// A single text child passes the cursor's baseline up to the root node.
			rootNode.baseline = bounds.baseline;
		}
		boolean root = false;
		if (node.model.parent == null) {
			root = true;
		}
		// A nested row copies its size and position to the scroll host. A top-level row, whose
		// model has no parent, instead sets the width and the hAlign gravity on LinearLayout
		// params, and only when minWidth is set and is not "equal".
		if (!root)
			applyLayoutParams(new AbsoluteLayout.LayoutParams(node.viewWidth,node.viewHeight,node.x, node.y));
		else {
			if(rootNode.model.minWidth != null && !rootNode.model.minWidth.equals("equal")){
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)scrollHost.getLayoutParams();
				if(params != null){
					params.width = rootNode.viewWidth;
					if(rootNode.model.hAlign != null){
						if(rootNode.model.hAlign.equalsIgnoreCase("C") || rootNode.model.hAlign.equalsIgnoreCase("Center")){
							params.gravity = Gravity.CENTER;
						}else if(rootNode.model.hAlign.equalsIgnoreCase("L") || rootNode.model.hAlign.equalsIgnoreCase("Left")){
							params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
						}else if(rootNode.model.hAlign.equalsIgnoreCase("R") || rootNode.model.hAlign.equalsIgnoreCase("Right") ){
							params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
						}
					}
				}
			}
		}

		// rtl is inherited; mirroring runs last so it works on the final, aligned positions.
		if (rtl) {
			alignRightEdge(node);
		}
	}

	/**
	 * First sizing of the root node against the parent's bounds. It registers the node in the
	 * model's layoutNodes, which is where a parent reads it back with get(0), and points the node
	 * at this widget.
	 */
	public void attachToParent(LayoutNode node, LayoutBounds bounds) {
		
		node.bounds = bounds;
		node.model = model;
		model.layoutNodes.add(node);
		node.viewWidth = bounds.rect.width()
				- (model.resolveWidth(bounds.rect.width()) 
				+ model.resolveHeight(bounds.rect.width()));
		int w = model.resolveMinWidth(bounds.rect.width());
		int h = model.resolveMinHeight(bounds.rect.height());
		int mw = model.resolveMaxWidth(bounds.rect.height());
		// A -3 on one axis copies the other axis when that one is positive, e.g. min width 48 with
		// height -3 makes the height 48. The value from resolveMaxWidth follows the min width the
		// same way.
		if (h == -3 && w > 0) {
			h = w;
		}
		if (mw == -3 && w > 0) {
			mw = w;
		}
		if (w == -3 && h > 0) {
			w = h;
		}	
		if (w > 0)
			node.viewWidth = w;
		else {
			// Without a positive min width, the node takes the bounds width less resolveWidth and
			// resolveHeight, e.g. 320 - (8 + 8) = 304.
			node.viewWidth = bounds.rect.width()
					- (model.resolveWidth(bounds.rect.width()) 
					+ model.resolveHeight(bounds.rect.width()));
		}
		if (h > 0) {
			node.viewHeight = h;
		} else {
			node.viewHeight = bounds.rect.height();
		}

		// A positive resolveMaxWidth value becomes both the fixed height and the height; the
		// constructor then wraps the row in a vertical scroll view.
		if (mw > 0) {
			node.fixedHeight = mw;
			node.viewHeight = mw;
		}
		node.maxRight = node.viewWidth - 1;
		node.left = bounds.left;
		node.top = bounds.top;
		node.x = bounds.left
				+ model.resolveWidth(bounds.rect.width());
		node.y = bounds.top
				+ model.resolveLeft(bounds.rect.width());
		node.view = this;
	}

	/**
	 * Re-sizes the root against new bounds at the start of bind, like attachToParent but without
	 * registering the node again.
	 */
	public void resizeToBounds(LayoutNode node, LayoutBounds bounds) {
		node.bounds = bounds;
		int w = model.resolveMinWidth(bounds.rect.width());
		int h = model.resolveMinHeight(bounds.rect.height());
		int mw = model.resolveMaxWidth(bounds.rect.height());
		if (h == -3 && w > 0) {
			h = w;
		}
		if (mw == -3 && w > 0) {
			mw = w;
		}
		if (w == -3 && h > 0) {
			w = h;
		}
		// A node marked visible, as equal mode does, keeps its current width instead of taking the
		// computed one.
		if (node.visible) {
			w = node.viewWidth;
		}
		if (w > 0)
			node.viewWidth = w;
		else {
			node.viewWidth = bounds.rect.width()
					- (model.resolveWidth(bounds.rect.width())
					+ model.resolveHeight(bounds.rect.width()));
		}
		if (h > 0) {
			node.viewHeight = h;
		} else {
			// Without a positive min height, the height is the bounds height less the vertical
			// margins; depth 39 also subtracts the bounds' top offset.
			node.viewHeight = bounds.rect.height()
					- (model.resolveLeft(bounds.rect.width())
					+ model.resolveTop(bounds.rect.width()));
			if (model.depth == 39) {
				node.viewHeight -= bounds.top;
			}
		}
		if (mw > 0) {
			node.fixedHeight = mw;
			node.viewHeight = mw;
		}
		node.maxRight = bounds.rect.right;
		node.left = bounds.left;
		node.top = bounds.top;
		node.x = bounds.left
				+ model.resolveWidth(bounds.rect.width());
		node.y = bounds.top
				+ model.resolveLeft(bounds.rect.width());
	}

	/**
	 * Returns four values in this order: the content right edge, the tallest child height, the
	 * parent's inner width, and the largest baseline. The right edge comes from the last
	 * scrollable child in list order, not the widest one; e.g. a last child at x 200 with width 40
	 * and margin 4 gives 244. Hidden or model-less children are ignored.
	 */
	public ArrayList<Integer> collectChildMetrics(LayoutNode parent) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		int maxBaseline = 0;
		int contentRight = 0;
		int tallestHeight = 0;
		for (int c = 0; c < parent.children.size(); c++) {
			LayoutNode child = parent.children.get(c);
			if (child.model == null)
				continue;
			if(!child.model.scrollable)
				continue;
			tallestHeight = (tallestHeight < child.viewHeight) ? child.viewHeight : tallestHeight;
			maxBaseline = (maxBaseline < child.baseline) ? child.baseline : maxBaseline;
			int right = child.x + child.viewWidth;
			int marginRight = child.model.resolveHeight(child.bounds.rect.width());
			contentRight = right + marginRight;
		}
		list.add(contentRight);
		list.add(tallestHeight);
		// The inner width is the parent width less resolveBottom and resolveRight, e.g. 320 - 20 =
		// 300.
		list.add(parent.viewWidth - (parent.model.resolveBottom(parent.viewWidth) + parent.model.resolveRight(parent.viewWidth)));
		list.add(maxBaseline);
		return list;
	}

	public void alignChildren(LayoutNode parent) {
		int w = parent.viewWidth;
		// h is the room left under the content, e.g. height 120 with content bottom 100 gives 20,
		// and 0 when the content fills the height.
		int h = (parent.viewHeight > parent.contentBottom) ? (parent.viewHeight - parent.contentBottom)
				: 0;
		ArrayList<Integer> list = collectChildMetrics(parent);
		int right = list.get(0);
		int tallestHeight = list.get(1);
		int innerWidth = list.get(2);
		int maxBaseline = list.get(3);
		for (int c = 0; c < parent.children.size(); c++) {
			LayoutNode child = parent.children.get(c);
			// Every child gets the same row-wide figures, so horizontal alignment moves the whole
			// row as one block.
			alignChild(right, tallestHeight, w, h, innerWidth, maxBaseline, child);
		}
	}

	/**
	 * Shifts one child for its horizontal and vertical alignment, then pushes the new position to
	 * its view. Values other than the listed ones leave that axis unchanged.
	 */
	public void alignChild(int right, int tallestHeight, int w, int h, int innerWidth,
			int maxBaseline, LayoutNode child) {
		UiNode model = child.model;
		if (model.hAlign.equalsIgnoreCase("C")
				|| model.hAlign.equalsIgnoreCase("Center")) {
			// With inner width 300 and content ending at 240, centring moves the child 30 and
			// right alignment moves it 60; content at or past the inner width is not moved.
			if (innerWidth > right) {
				child.x += ((innerWidth - right) / 2);
			}
		} else if (model.hAlign.equalsIgnoreCase("R") 
				|| model.hAlign.equalsIgnoreCase("Right")) {
			if(right < innerWidth){
				child.x += (innerWidth - right);
			}
		}

		// Vertical alignment compares totalHeight, which includes the child's margins, with the
		// tallest viewHeight, and does nothing when every child is 0 tall.
		if (tallestHeight != 0) {
			int ch = child.totalHeight;
			if (model.vAlign.equalsIgnoreCase("B") 
					|| model.vAlign.equalsIgnoreCase("Bottom")) {
				if (ch < tallestHeight)
					child.y += (tallestHeight - ch);
				 // Bottom alignment also adds all the room under the content. When baselines are
				 // known, it then lifts the child by the gap between its baseline and the largest
				 // one, e.g. baseline 12 against a maximum of 16 moves it up 4.
				 child.y += h;
				 if (maxBaseline > 0) {
					 if(child.baseline >= 0)
						 child.y += (child.baseline - maxBaseline);
				 }
			} else if (model.vAlign.equalsIgnoreCase("M") 
					|| model.vAlign.equalsIgnoreCase("Middle")) {
				if (ch < tallestHeight)
					child.y += (tallestHeight - ch) / 2;
				// Middle alignment adds half of the room under the content, e.g. 20 gives 10.
				child.y += (h / 2);
			}
		}
		if (child.view != null)
			child.view.updateLayoutParams(new AbsoluteLayout.LayoutParams(child.viewWidth,
					child.viewHeight, child.x, child.y));
	}

	/**
	 * First build of the row. It adds the scroll host to the parent, creates every child in model
	 * order while moving a fresh cursor, and finishes the layout. It then wires clicks or applies
	 * the disabled look, and paints the background.
	 */
	@Override
	public void addToContainer() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The host's margins come from the model's resolvers at the root width.
		params.setMargins(model.resolveWidth(rootNode.viewWidth), model.resolveLeft(rootNode.viewWidth), 
				model.resolveHeight(rootNode.viewWidth), model.resolveTop(rootNode.viewWidth));
		container.addView(scrollHost, params);
		bounds = new LayoutBounds();
		// The cursor starts at 0,0, and its width is the root width less left and right padding.
		bounds.rect = new Rect(0, 0,rootNode.viewWidth - (getPaddingLeft(rootNode.viewWidth) 
				+ getPaddingRight(rootNode.viewWidth)),rootNode.viewHeight);
		bounds.left = bounds.rect.left;
		bounds.top = bounds.rect.top;
		for (int i = 0; i < model.children.size(); i++) {

			UiNode currentNode = model.children.elementAt(i);
			
			// Container children build their own LayoutNode through processNode and are read back
			// from layoutNodes. Leaf children get a new node appended to rootNode.children.
			if ((currentNode.children != null && currentNode.children.size() > 0)
					|| currentNode.depth == 33) {
				// The nested container builds itself; its layout node is then read back from its
				// layoutNodes.
				layoutManager.processNode(currentNode, canvas, rootNode,bounds);
				LayoutNode childNode = currentNode.layoutNodes.get(0);
				// totalHeight adds the vertical margins to the height; alignChild compares it with
				// the tallest child.
				childNode.totalHeight = childNode.viewHeight
						+ childNode.model.resolveLeft(bounds.rect.width())
						+ childNode.model.resolveTop(bounds.rect.width());

				try {
					// A hidden child's view is gone and all its sizes are zeroed, so it moves
					// neither the cursor nor the extents. An exception in this block is swallowed
					// and leaves the cursor where it was.
					if (!currentNode.scrollable) {
						currentNode.view.getView().setVisibility(View.GONE);
						childNode.viewHeight = 0;
						childNode.viewWidth = 0;
						childNode.totalHeight = 0;
						childNode.contentBottom = 0;
						childNode.maxRight = 0;
						childNode.fixedHeight = 0;
					} else {
						currentNode.view.getView().setVisibility(View.VISIBLE);
						bounds.left = childNode.x
								+ childNode.viewWidth
								+ (childNode.model.height != null ? childNode.model.resolveHeight(childNode.bounds.rect.width()) : marginEnd);
						if (bounds.maxWidth < childNode.viewWidth
								+ childNode.model
										.resolveHeight(childNode.bounds.rect
												.width())
								+ childNode.model
										.resolveWidth(childNode.bounds.rect
												.width()))
							bounds.maxWidth = childNode.viewWidth
									+ childNode.model
											.resolveHeight(childNode.bounds.rect
													.width())
									+ childNode.model
											.resolveWidth(childNode.bounds.rect
													.width());
						if (bounds.maxHeight < childNode.viewHeight
								+ childNode.model.resolveLeft(childNode.bounds.rect
										.width())
								+ childNode.model.resolveTop(childNode.bounds.rect
										.width()))
							bounds.maxHeight = childNode.viewHeight
									+ childNode.model
											.resolveLeft(childNode.bounds.rect
													.width())
									+ childNode.model.resolveTop(childNode.bounds.rect
											.width());

					}
				} catch (Exception ex) {
				}

			} else if (currentNode.depth != 23 && currentNode.depth != 24
					&& currentNode.depth != 7 && currentNode.depth != 28) {

				LayoutNode node = new LayoutNode(context);
				node.parent = rootNode;
				node.model = currentNode;
				currentNode.layoutNodes.add(node);
				node.maxRight = bounds.rect.right;
				
				rootNode.children.add(node);
				bounds.current = node;
				node.left = bounds.left;
				node.top = bounds.top;
				// Only visible children move the cursor by their leading margin before x is taken.
				bounds.left += (currentNode.scrollable) ? currentNode
						.resolveWidth(rootNode.viewWidth) : 0;
				node.x = bounds.left;
				node.y = bounds.top + currentNode.resolveLeft(rootNode.viewWidth);

				node.bounds = bounds;
				// Initial size comes from the min resolvers against the root size, and the fixed
				// height from resolveMaxWidth against the bounds height.
				node.viewWidth = currentNode.resolveMinWidth(rootNode.viewWidth);
				node.viewHeight = currentNode.resolveMinHeight(rootNode.viewHeight);
				node.fixedHeight = currentNode.resolveMaxWidth(bounds.rect.height());
				
				// -3 copies the other axis when it is positive, e.g. width 48 with height -3 makes
				// both 48.
				if(node.viewHeight == -3 && node.viewWidth > 0){
					node.viewHeight = node.viewWidth;
				}
				if(node.fixedHeight == -3 && node.viewWidth > 0){
					node.fixedHeight = node.viewWidth;
				}
				if(node.viewWidth == -3 && node.viewHeight > 0){
					node.viewWidth = node.viewHeight;
				}
				// The builder replaces the node's size with the size the widget reports, so
				// totalHeight and the cursor below use real sizes.
				addElementByType(currentNode, node);
				node.totalHeight = node.viewHeight
						+ node.model.resolveLeft(bounds.rect.width())
						+ node.model.resolveTop(bounds.rect.width());
				try {
					if (!currentNode.scrollable) {

						currentNode.view.getView().setVisibility(View.GONE);
						node.viewHeight = 0;
						node.viewWidth = 0;
						node.totalHeight = 0;
						node.contentBottom = 0;
						node.maxRight = 0;
						node.fixedHeight = 0;
					} else {
						currentNode.view.getView().setVisibility(View.VISIBLE);
						bounds.left = node.x
								+ node.viewWidth
								+ node.model.resolveHeight(bounds.rect.width());
						if (bounds.maxWidth < node.viewWidth
								+ node.model
										.resolveHeight(bounds.rect.width())
								+ node.model.resolveWidth(bounds.rect.width()))
							bounds.maxWidth = node.viewWidth
									+ node.model
											.resolveHeight(bounds.rect.width())
									+ node.model
											.resolveWidth(bounds.rect.width());
						if (bounds.maxHeight < node.viewHeight
								+ node.model.resolveLeft(bounds.rect.width())
								+ node.model.resolveTop(bounds.rect.width()))
							bounds.maxHeight = node.viewHeight
									+ node.model.resolveLeft(bounds.rect
											.width())
									+ node.model.resolveTop(bounds.rect
											.width());
						
					}
				} catch (Exception e) {
				}
			}
		}

		// Equal mode starts from the widest child. When that exceeds the cell width, the widest
		// leaf image is used if it is positive, otherwise the cell width. For example, widest 180
		// with cells of 160 and no image width gives 160. bind then lays every child out again at
		// that width.
		if (rootNode.model.minWidth != null 
				&& rootNode.model.minWidth.equalsIgnoreCase("equal")) {
			this.equalWidth = bounds.maxWidth;
			int width = computeCellWidth();
			if (this.equalWidth > width) {
				int rw = computeRowWidth(rootNode);
				this.equalWidth = (rw > 0) ? rw : width;
			}
			bind(rootNode.parent, rootNode.bounds);
		} else {
			placeNode(rootNode);
		}
		
		// A showing row with a url (except depth 25), a label, depth 18, 29 or 32, or a close or
		// exit action becomes clickable. A row that is not showing is faded to its opacity, its
		// children are disabled, and disabled is set so enable can restore it.
		if (model.showing) {
			if ((model.url != null && model.depth != 25) || model.label != null
					|| model.depth == 18 || model.depth == 29 || model.depth == 32 
					|| (model.action != null && (model.action.equalsIgnoreCase("close") || model.action.equalsIgnoreCase("exit")))) {
				wrapper.setTag(model);
				wrapper.setClickable(true);
				wrapper.setOnClickListener(clickListener);
				wrapper.setOnTouchListener(touchListener);
			}
		} else {
			setViewAlpha(scrollHost,model.opacity);
			setChildrenEnabled(model, false);
			model.disabled = true;
		}
		// Runs after the layout so the host's height is the final root height.
		bindModel(model);

	}

	/**
	 * The scroll host, not the wrapper or the canvas, is the view parents place and move.
	 */
	@Override
	public View getView() {
		return scrollHost;
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	/**
	 * Clears showing, disables the children and removes the wrapper's click handling. The alpha is
	 * changed only when model.disabled is already set; this method does not set it.
	 */
	@Override
	public void disable() {
		model.showing = false;
		setChildrenEnabled(model, false);

		wrapper.setOnClickListener(null);
		wrapper.setOnTouchListener(null);
		wrapper.setClickable(false);
		wrapper.setFocusable(false);

		if (model.disabled)
			setViewAlpha(scrollHost,model.opacity);
	}

	/**
	 * Sets showing first, so the showing test below always passes and only the url, label, depth
	 * and action test decides clickability. A row flagged disabled gets full alpha back and the
	 * flag cleared.
	 */
	@Override
	public void enable() {
		model.showing = true;
		setChildrenEnabled(model, true);
		if (model.showing && (model.url != null && model.depth != 25 || model.label != null 
				|| model.depth == 18 || model.depth == 29 || model.depth == 32 
				|| (model.action != null && (model.action.equalsIgnoreCase("close") || model.action.equalsIgnoreCase("exit"))))) {
			wrapper.setOnClickListener(clickListener);
			wrapper.setOnTouchListener(touchListener);
			wrapper.setClickable(true);
			wrapper.setFocusable(true);

		}
		if (model.disabled) {
			setViewAlpha(scrollHost,fullAlpha);
			model.disabled = false;
		}
	}
}
