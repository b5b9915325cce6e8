/*
 * Pages through a caller-built list of ImageViews and, on a tap, passes the matching media URL and
 * title to the AppContext listener. The model's src and placeholder are split on semicolons once,
 * at construction, into parallel arrays. The page count comes from selectedIndex, and each page's
 * click handler maps its pager position back to an index into those arrays.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdelia.webaxn.utils.AppContext;

import java.util.ArrayList;

import unnamed.UiNode;

public class ImagePagerAdapter extends PagerAdapter {

	private int count;
	private Context context;
	String[] urls;
	String[] titles;
	UiNode model;
	AppContext listener;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	String mediaUrl, mediaTitle;

	public ImagePagerAdapter(Context context, UiNode model, AppContext listener, ArrayList<ImageView> images) {
		super();
		this.context = context;
		this.model = model;
		this.listener = listener;
		if (!TextUtils.isEmpty(this.model.src)) {
			urls = this.model.src.split(";");
		}
		if (!TextUtils.isEmpty(this.model.placeholder)) {
			titles = this.model.placeholder.split(";");
		}

		this.imageViews = images;

		// Above 1, selectedIndex 3 gives count 5, two more pages than selectedIndex; at 0 or 1 the
		// count equals selectedIndex.
		if(this.model.selectedIndex > 1){
			count = this.model.selectedIndex + 2 ;
		}
		else{
			count = this.model.selectedIndex ;
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The supplied list must hold at least getCount() views, because each position reads its
		// view directly by index.
		ImageView imageView = imageViews.get(position);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Trace for selectedIndex 3 (count 5): position 0 gives index 2, 1 gives 0, 2
				// gives 1, 3 gives 2 and 4 gives 0.
				int index;
				if(position == 1 || position == count - 1){
					index =0;
				}
				else{
					if(position == 0){
						index =  model.selectedIndex-1;
					}
					else{
						index =  position-1;
					}
				}

				if(urls != null)
					mediaUrl = Uri.decode(urls[index]);

				// With no titles, mediaTitle keeps whatever value an earlier tap left in it.
				if(titles != null)
					mediaTitle = Uri.decode(titles[index]);

				// A pager without src (the number widget) has no media to open.
				if (urls != null)
					listener.openMedia(mediaUrl, mediaTitle, model);
			}
		});

		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
