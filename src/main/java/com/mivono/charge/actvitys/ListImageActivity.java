/*
 * Shows a list of images in a swipeable pager, starting at the "position" extra, with a
 * current/total page counter. onCreate reads both extras, sets up the PhotoViewAdapter and keeps
 * the counter in step as the pages scroll.
 */
package com.mivono.charge.actvitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;

import com.mivono.charge.R;
import com.mivono.charge.adpters.PhotoViewAdapter;

import java.util.List;

public class ListImageActivity extends BaseActivity {

    @BindView(R.id.totalpage)
    TextView totalpage;
    @BindView(R.id.nowpage)
    TextView nowpage;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    private List<String> image;
    private boolean isShowing = true;
    private int position;

    /**
     * Set in onCreate to the most recently created instance, which gives other code a static
     * handle to it.
     */
    public static ListImageActivity instance;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // The "list" extra must be present, because image.size() is read below.
        image = getIntent().getStringArrayListExtra("list");
        position = getIntent().getIntExtra("position", 0);
        // The 0-based position is shown as 1-based. With position 2 and five images, the counter
        // reads "3" and "/5".
        nowpage.setText(String.valueOf(position + 1));
        totalpage.setText(String.valueOf("/" + image.size()));
        PhotoViewAdapter photoViewAdapter = new PhotoViewAdapter(this, image);
        viewpager.setAdapter(photoViewAdapter);
        viewpager.setCurrentItem(position);

        /**
         * ViewPager的页面切换监听
         */
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 当滚动状态改变时回调此方法。
             */
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            /**
             * 当前页面被滚动时回调这个方法，同时更新当前页码。
             * 参数1:当前页面
             * 参数2:当前页面偏移的百分比
             * 参数3:当前页面偏移的像素位置
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updates the counter during the drag, using the page that onPageScrolled reports
                // as the current one.
                nowpage.setText(String.valueOf(position + 1));
            }

            /**
             * 此方法是页面跳转完后得到调用
             */
            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_list_image);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
