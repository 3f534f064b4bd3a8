/*
 * Shows a full-screen, non-cancelable guide of swipeable pages, with a row of radio-button dots
 * marking the current page. initViews fills mViews with three image pages loaded by drawable name,
 * guide_0 to guide_2, plus an empty last page, and adds one dot per image page. GuideAdapter
 * serves these fixed views to the ViewPager. Swiping from the third page fades that page and the
 * dots out. Landing on the last page broadcasts Constants.ACTION_URL_SHOW and dismisses the
 * dialog.
 */
package com.mivono.charge.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivono.charge.R;
import com.mivono.charge.utils.Constants;

public class GuideMapDialog extends BaseDialog implements ViewPager.OnPageChangeListener {

	/**
	 * Page count, including the empty closing page; changing it also changes how many guide_N
	 * drawables initViews loads.
	 */
	private static final int VIEW_SIZE = 4;
	private static final String TAG_POINT = "guide_map_point_";
	private ViewPager viewPager;
	private RadioGroup layoutPoints;
	/**
	 * The pages are created once and reused by the adapter for its whole life.
	 */
	private View[] mViews = new View[VIEW_SIZE];

	public GuideMapDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsh_acty_guide_map);
		setCancelable(false);

		viewPager = (ViewPager) this.findViewById(R.id.guidemap_viewpager);
		// With the offscreen limit equal to the page count, the pager keeps every page attached
		// instead of removing and re-adding them.
		viewPager.setOffscreenPageLimit(VIEW_SIZE);
		layoutPoints = (RadioGroup) this.findViewById(R.id.guidemap_layout_points);
		initViews();
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(this);
		// Checks the first dot by hand, since the pager does not report the initial page to the
		// listener.
		onPageSelected(0);
	}

	private void initViews() {
		for (int i = 0; i < mViews.length - 1; i++) {
			View view = View.inflate(getContext(), R.layout.wsh_itm_guide, null);
			ImageView image = (ImageView) view.findViewById(R.id.itm_image);
			// Looks up the drawable by name, so i = 1 loads guide_1; a missing drawable gives id
			// 0.
			int resId = getContext().getResources().getIdentifier("guide_" + i, "drawable", getContext().getPackageName());
			image.setImageResource(resId);
			mViews[i] = view;
			RadioButton point = new RadioButton(getContext());
			point.setButtonDrawable(R.drawable.wsh_ic_point_sel);
			point.setFocusable(false);
			point.setClickable(false);
			// The tag lets onPageSelected find the dot for a page; page 2 maps to
			// guide_map_point_2.
			point.setTag(TAG_POINT + i);
			int ele_magin = getContext().getResources().getDimensionPixelSize(R.dimen.element_margin);
			point.setPadding(ele_magin, 0, 5, 0);
			layoutPoints.addView(point);
		}
		// the last page is an empty placeholder that closes the guide
		mViews[mViews.length - 1] = new ImageView(getContext());
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Position 2 is the last image page. As it scrolls toward the closing page, positionOffset
		// rises from 0 to 1, so an offset of 0.25 gives an alpha of 0.75. setAlpha needs Honeycomb
		// or later.
		if (position == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mViews[position].setAlpha(1 - positionOffset);
			layoutPoints.setAlpha(1 - positionOffset);
		}
	}

	public void itmChangeSkin(View view) {
	}

	@Override
	public void onPageSelected(int position) {
		// Index 3 is the empty page, which has no dot; reaching it ends the guide.
		if (position == mViews.length - 1) {
			getContext().sendBroadcast(new Intent(Constants.ACTION_URL_SHOW));
			dismiss();
		} else {
			RadioButton point = (RadioButton) layoutPoints.findViewWithTag(TAG_POINT + position);
			if (point != null) {
				point.setChecked(true);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the view itself, which is what instantiateItem returns.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View view = mViews[position];
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

}
