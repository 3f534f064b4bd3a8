/*
 * Pages through a list of picture URLs in a ViewPager. The pager asks for a page and gets a
 * black-backed ImageView, and the view is removed when the page leaves. Glide fits each picture to
 * the page, showing the logo while it loads and an error image if it fails.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;

import java.util.List;

/**
 * Full-screen pages of pictures, one URL each.
 */
public class PhotoViewAdapter extends PagerAdapter {
    private Activity context;
    private List<String> list;

    public PhotoViewAdapter(Activity context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object for a page is the ImageView itself, so a view matches only its own key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(context);
        img.setBackgroundColor(Color.BLACK);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context)
                .load(list.get(position))
                .fitCenter()
                .placeholder(R.drawable.yatulogo)
                .error(R.drawable.img_error)
                .into(img);
        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }
}
