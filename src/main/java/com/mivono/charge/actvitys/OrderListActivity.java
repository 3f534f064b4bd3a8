/*
 * Wires a tab strip to a pager. Titles and fragments are added in matching order, and the
 * fragments become ViewPager pages through BaseViewPagerAdapter. A MagicIndicator CommonNavigator
 * draws the titles and a line under the selected one. Tapping a title moves the pager, while
 * ViewPagerHelper.bind makes the indicator follow swipes. zhifuFinish forwards BaseActivity's
 * payment callback to the page on show.
 */
package com.mivono.charge.actvitys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.mivono.charge.R;
import com.mivono.charge.adpters.BaseViewPagerAdapter;
import com.mivono.charge.fragments.BaseFragment;
import com.mivono.charge.fragments.orderlist.AllFragment;
import com.mivono.charge.fragments.orderlist.DropshipFragment;
import com.mivono.charge.fragments.orderlist.EvaluateFragment;
import com.mivono.charge.fragments.orderlist.PaymentFragment;
import com.mivono.charge.fragments.orderlist.ReceivingFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Mall orders: five tabs (all, to pay, to ship, to receive, to review) over the orderlist
 * fragments. The Alipay result that BaseActivity receives is handed on to the tab on show.
 */
public class OrderListActivity extends BaseActivity {

    /**
     * The two lists are matched by index (title i labels page i), so they must keep the same order
     * and the same length.
     */
    List<String> mTitleDataList = new ArrayList<>();
    List<Fragment> fragmentList = new ArrayList<>();
    MagicIndicator magicIndicator;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle("我的订单");
        setPageBack(null);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_order_list);
        // Both views are found right after setContentView, because every later step in this method
        // uses them.
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        //添加页卡标题
        mTitleDataList.add("全部");
        mTitleDataList.add("待付款");
        mTitleDataList.add("待发货");
        mTitleDataList.add("待收货");
        mTitleDataList.add("待评价");
        // Each fragment is created once per activity instance; the adapter keeps its pages, so
        // these objects stay the ones that later receive zhifuFinish.
        fragmentList.add(new AllFragment());
        fragmentList.add(new PaymentFragment());
        fragmentList.add(new DropshipFragment());
        fragmentList.add(new ReceivingFragment());
        fragmentList.add(new EvaluateFragment());
        //设置适配器
        mViewPager.setAdapter(new BaseViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        //定义一个导航器
        CommonNavigator commonNavigator = new CommonNavigator(getApplication());
        //设置平分tab
        commonNavigator.setAdjustMode(true);
        // The navigator adapter reads mTitleDataList for the count and the title views; the list
        // is filled above, before setNavigator attaches the navigator and first asks for them.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // With an empty title list the navigator draws no tabs.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                // Grey marks an unselected title and green the selected one, the same green as the
                // indicator line below.
                simplePagerTitleView.setNormalColor(Color.parseColor("#8e8e8e"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#7abc12"));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // index is captured as final so each title's listener switches the pager to its
                // own page; the bound indicator then follows.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A single line indicator in the selected-title green marks the current tab.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_NORMAL);
                indicator.setColors(Color.parseColor("#7abc12"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        commonNavigator.getTitleContainer().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        //把指示器和滑动页面绑定起来
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Alipay success (status 9000) that reached this screen through BaseActivity.pay. The payment
     * was started from the tab on show (全部 or 待付款), so that tab queries the payment status.
     */
    @Override
    public void zhifuFinish() {
        // BaseActivity's own handling runs first, then the page on show gets the call.
        super.zhifuFinish();
        // getCurrentItem can index fragmentList directly because the adapter builds its pages from
        // the same list in the same order. Only a page that is a BaseFragment receives the
        // callback.
        Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).zhifuFinish();
        }
    }
}
