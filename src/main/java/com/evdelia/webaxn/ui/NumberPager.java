/*
 * The constructor builds one ImageView per adapter page and hands them to ImagePagerAdapter. It
 * keeps the field number in step through the page-change listener and selectPage, and ValueHandler
 * reads number or turns a number back into a page index. model.selection[0], when present, keeps
 * the raw adapter position so that bindModel can restore it. One SwipeGestureListener instance is
 * attached to the pager and to every page, and its enabled flag is what enable and disable switch.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.evdelia.webaxn.utils.AppContext;
import com.evdelia.webaxn.utils.ImageCache;

import unnamed.UiNode;

/**
 * The number widget (depth 36): a pager over model.selectedIndex images (the ';'-separated urls in
 * model.src) whose page is its number, shown under the pager. With more than one image the pager
 * loops: page 0 repeats the last image and the page after the last repeats the first, so the
 * real pages, and the numbers, run from 1. Swipes and taps go to the model's gesture actions, a
 * tap on the number to the callback, and a number typed in a linked field moves the pager.
 */
public class NumberPager extends BaseWidget {

	UiNode model;
	private LayoutNode node;
	private LinearLayout layout;
	private ViewPager pager;
	private ImagePagerAdapter adapter;
	private TextView numberView;
	private SwipeGestureListener gestures;
	private ValueHandler valueHandler;
	private boolean looping;
	private int number;

	/**
	 * The number as read on submit and set from a linked input field.
	 */
	public class ValueHandler {

		public int getValue() {
			return number;
		}

		public void setValue(int value) {
			// This is the inverse of selectPage. A looping pager's page already equals its number,
			// so number 3 is page 3; otherwise number 3 is page 2. The page change that follows
			// updates number through onPageSelected.
			pager.setCurrentItem(looping ? value : value - 1);
		}
	}

	public NumberPager(Context context, UiNode model, LayoutNode node) {
		super(context);
		this.model = model;
		this.node = node;
		// Looping needs at least two images. With one or none, the pages are used as they are and
		// each number is position + 1.
		looping = model.selectedIndex > 1;

		String[] urls = null;
		// An empty src leaves urls null, so every page gets a blank ImageView. The page count
		// always comes from selectedIndex, never from the number of urls.
		if (!TextUtils.isEmpty(model.src)) {
			urls = model.src.split(";");
		}
		// One view per adapter page; a looping pager shows the last image first and the first
		// image last.
		int count = looping ? model.selectedIndex + 2 : model.selectedIndex;
		ArrayList<ImageView> images = new ArrayList<ImageView>();
		for (int i = 0; i < count; i++) {
			int index = i;
			if (looping) {
				// Worked example with selectedIndex 3: count is 5, and pages 0 to 4 show images 2,
				// 0, 1, 2, 0.
				index = (i == 0) ? model.selectedIndex - 1 : (i == count - 1) ? 0 : i - 1;
			}
			ImageView image = new ImageView(context);
			// A page whose index is beyond the url list is left blank rather than failing.
			if (urls != null && index < urls.length) {
				image.setImageBitmap(loadBitmap(Uri.decode(urls[index])));
			}
			images.add(image);
		}

		pager = new ViewPager(context);
		numberView = new TextView(context);
		numberView.setGravity(Gravity.CENTER);
		// Forwards a click to the callback, naming the owning NumberPager as the item.
		numberView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				NumberPager.this.callback.onWidgetClicked(NumberPager.this);
			}
		});
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the pager all the height that the number text leaves.
		layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(numberView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The adapter receives callback as it stands now; setCallback later writes
		// adapter.listener as well, so the pages follow a callback that is set after construction.
		adapter = new ImagePagerAdapter(context, model, callback, images);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			/**
			 * Stores the new page in model.selection[0] when that array exists, then has the owner select
			 * the page.
			 */
			@Override
			public void onPageSelected(int position) {
				
				// This stores the raw adapter position, including a repeat page (0 or the last).
				// bindModel hands that back to selectPage, which redirects it to the real page.
				if (NumberPager.this.model.selection != null)
					NumberPager.this.model.selection[0] = position;
				NumberPager.this.selectPage(position);
				
			}
		});

		/*
		 * Maps swipes to the model's "rightswipe" and "leftswipe" gestureActions. Up, down, double
		 * tap and long press only reach the base class.
		 */
		gestures = new SwipeGestureListener(context, model.showing)
		{
		  /**
		   * Fires whenever the action is configured, whatever detected says.
		   */
		  @Override
		  public void onSwipeRight(boolean detected)
		  {
		    super.onSwipeRight(detected);
		    if ((NumberPager.this.model.gestureActions != null) && (NumberPager.this.model.gestureActions.get("rightswipe") != null)) {
		      NumberPager.this.callback.onSwipe(NumberPager.this.model, NumberPager.this.model.gestureActions.get("rightswipe").action, NumberPager.this.model.gestureActions.get("rightswipe").target);
		    }
		  }
		  @Override
		  public void onSwipeLeft(boolean detected)
		  {
		    super.onSwipeLeft(detected);
		    if ((NumberPager.this.model.gestureActions != null) && (NumberPager.this.model.gestureActions.get("leftswipe") != null)) {
		      NumberPager.this.callback.onSwipe(NumberPager.this.model, NumberPager.this.model.gestureActions.get("leftswipe").action, NumberPager.this.model.gestureActions.get("leftswipe").target);
		    }
		  }
		  @Override
		  public void onSwipeUp(boolean detected)
		  {
		    super.onSwipeUp(detected);
		  }
		  @Override
		  public void onSwipeDown(boolean detected)
		  {
		    super.onSwipeDown(detected);
		  }
		  /**
		   * The tap action is sent only when detected is true.
		   */
		  @Override
		  public void onTap(boolean detected)
		  {
		    super.onTap(detected);
		    if (detected) {
		      NumberPager.this.callback.onTap(NumberPager.this.model.tapAction);
		    }
		  }
		  @Override
		  public void onDoubleTap(boolean detected)
		  {
		    super.onDoubleTap(detected);
		  }
		  @Override
		  public void onLongPress(boolean detected)
		  {
		    super.onLongPress(detected);
		  }
		};
		// The pages take their own clicks, so they get the listener too: a gesture starts on a
		// page, and the pager only sees it once it takes over the drag.
		pager.setOnTouchListener(gestures);
		for (ImageView image : images) {
			image.setOnTouchListener(gestures);
		}
		valueHandler = new ValueHandler();
		// bindModel runs last because it calls selectPage, which needs pager, numberView and
		// looping to be set already.
		bindModel(model);
	}

	/**
	 * Cached by url; otherwise loaded and decoded, or null when nothing arrives.
	 */
	private Bitmap loadBitmap(String url) {
		// The memory cache is tried first. On a miss the bytes are read from ImageLoader's static
		// responseBody right after load returns.
		Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(url);
		if (bitmap == null) {
			ImageLoader loader = new ImageLoader(context);
			loader.load(url);
			if (ImageLoader.responseBody != null) {
				bitmap = BitmapFactory.decodeByteArray(ImageLoader.responseBody, 0, ImageLoader.responseBody.length);
				// A failed decode gives null and caches nothing, so the next call for that url
				// tries again.
				if (bitmap != null)
					ImageCache.getInstance(context).addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Makes a page the current number. The looping pager's two repeat pages jump to the real page
	 * they show, which selects it in turn.
	 */
	void selectPage(int position) {
		if (looping) {
			if (position == 0) {
				// Worked example with selectedIndex 3: page 0 shows image 2 and jumps to page 3,
				// and page 4 shows image 0 and jumps to page 1. The jump is not animated, so the
				// loop looks seamless, and the page change it causes sets number.
				pager.setCurrentItem(model.selectedIndex, false);
				return;
			}
			if (position == model.selectedIndex + 1) {
				pager.setCurrentItem(1, false);
				return;
			}
			number = position;
		} else {
			// Without looping, page 0 is number 1.
			number = position + 1;
		}
		numberView.setText(String.valueOf(number));
	}

	/**
	 * The pages open their media through the same callback.
	 */
	@Override
	public void setCallback(AppContext contextListener) {
		super.setCallback(contextListener);
		adapter.listener = contextListener;
	}

	public ValueHandler getValueHandler() {
		return valueHandler;
	}

	/**
	 * Shows the model's stored page (model.selection[0]); without one, the first real page.
	 */
	@Override
	public void bindModel(UiNode uiNode) {
		model = uiNode;
		// Page 1 is the first real page of a looping pager.
		int start = looping ? 1 : 0;
		if (uiNode.selection != null) {
			start = uiNode.selection[0];
		}
		pager.setCurrentItem(start, false);
		// selectPage is called directly because setCurrentItem to the page already showing fires
		// no page change, and number and the text would otherwise stay unset.
		selectPage(pager.getCurrentItem());
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public View getView() {
		return layout;
	}

	/**
	 * Placed and sized from its layout node's viewWidth, viewHeight, x and y.
	 */
	@Override
	public void addToContainer() {
		width = node.viewWidth;
		height = node.viewHeight;
		container.addView(layout, new AbsoluteLayout.LayoutParams(width, height, node.x, node.y));
	}

	@Override
	public void enable() {
		// Only gestures and number clicks stop. onTouch always returns false, so the ViewPager
		// itself still swipes between pages while disabled.
		gestures.enabled = true;
		numberView.setEnabled(true);
		setViewAlpha(layout, fullAlpha);
	}

	@Override
	public void disable() {
		gestures.enabled = false;
		numberView.setEnabled(false);
		setViewAlpha(layout, model.opacity);
	}
}
