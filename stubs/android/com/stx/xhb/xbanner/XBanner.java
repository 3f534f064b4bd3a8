package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for XBanner (com.stx.xhb.xbanner, not served by the registry): a ViewPager with one
 * ImageView per model, filled by the XBannerAdapter's loadBanner; auto play turns to the next page
 * every 5 s and wraps round. Tips (captions) are not shown: every caller passes none.
 */
public class XBanner extends FrameLayout {
    /**
     * The interval is fixed at 5 s in this stub, while the real XBanner lets the auto play time be
     * configured.
     */
    private static final int INTERVAL = 5000;

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private final ViewPager pager;
    private final List<ImageView> views = new ArrayList<>();
    private List<?> models = Collections.emptyList();
    private XBannerAdapter adapter;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (views.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % views.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    /**
     * The attrs go only to FrameLayout, so no banner settings are read from XML here, unlike the
     * real XBanner, which reads its own styled attributes.
     */
    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<?> models, List<String> tips) {
        this.models = models;
        views.clear();
        for (int i = 0; i < models.size(); i++) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.add(view);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        loadAll();
    }

    public void setmAdapter(XBannerAdapter adapter) {
        this.adapter = adapter;
        loadAll();
    }

    private void loadAll() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < views.size(); i++) {
            adapter.loadBanner(this, models.get(i), views.get(i), i);
        }
    }

    public void startAutoPlay() {
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    public void stopAutoPlay() {
        removeCallbacks(next);
    }
}
