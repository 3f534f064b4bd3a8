/*
 * Shows one store's details. initViews builds a two-tab ViewPager with its fragments and links it
 * to a MagicIndicator tab strip. onCreate reads store_id from the intent and starts
 * AsyStoreDetail, which sends it to the "mall-store/get-store-detail" request. On status 1 it
 * fills in the name, store number, image and hot badge. The title list and the fragment list run
 * in parallel: entry i of each is tab i.
 */
package com.mivono.charge.actvitys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.adpters.BaseViewPagerAdapter;
import com.mivono.charge.fragments.storedetail.AllShopFragment;
import com.mivono.charge.fragments.storedetail.StoreIntroFragment;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.ui.GCAsyncTask;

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

import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity {

    @BindView(R.id.iv_store)
    ImageView iv_store;
    @BindView(R.id.store_name)
    TextView store_name;
    @BindView(R.id.btn_hot)
    Button btn_hot;
    @BindView(R.id.store_no)
    TextView store_no;
    /**
     * Tab titles, in step with fragmentList. getCount and getTitleView both read this list.
     */
    List<String> mTitleDataList = new ArrayList<>();
    MagicIndicator magicIndicator;
    //声明ViewPager
    ViewPager mViewPager;
    String store_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle("店铺详情");
        setPageBack(null);
        // The store id comes from the "store_id" string extra and is sent unchanged in the
        // request.
        store_id = getIntent().getStringExtra("store_id");
        as = new AsyStoreDetail();
        as.execute();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_store_detail);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        //添加页卡标题
        mTitleDataList.add("全部商品");
        mTitleDataList.add("店铺简介");
        // Fragments are added in the same order as the titles, so tab 0 shows AllShopFragment and
        // tab 1 shows StoreIntroFragment.
        fragmentList.add(new AllShopFragment());
        fragmentList.add(new StoreIntroFragment());
        //设置适配器
        mViewPager.setAdapter(new BaseViewPagerAdapter(getSupportFragmentManager(),fragmentList));
        //定义一个导航器
        CommonNavigator commonNavigator = new CommonNavigator(getApplication());
        //设置平分tab
        commonNavigator.setAdjustMode(true);
        //设置适配器
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count equals the number of titles, which is 2 once initViews has run.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#8e8e8e"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#7abc12"));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is final and captured, so each title moves the pager to its own
                        // page.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                //设置模式为线宽与标题宽度一致
                indicator.setMode(LinePagerIndicator.MODE_NORMAL);
                //设置线的颜色
                indicator.setColors(Color.parseColor("#7abc12"));
                return indicator;
            }
        });
        //绑定适配器
        magicIndicator.setNavigator(commonNavigator);
        //设置中间分隔的样式
        commonNavigator.getTitleContainer().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        //把指示器和滑动页面绑定起来
        ViewPagerHelper.bind(magicIndicator, mViewPager);



    }
    /**
     * Set up at construction, so it already exists when initViews adds fragments to it.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    private AsyStoreDetail as;

    public class AsyStoreDetail extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";

        public AsyStoreDetail() {
            super(StoreDetailActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String requestTag = "mall-store/get-store-detail";
                JSONObject myJSON = new JSONObject();

                myJSON.put("key1", "store_id");

                myJSON.accumulate("value1", store_id);
                object = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // MyException shows its own text; any other failure shows a fixed no-network
                // message.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if(result == null){
                toastMessage(msg);
            }else {
                // Other statuses leave the header views as the layout defines them.
                if (result.optInt("status") == 1){

                    // Here the "list" field holds a single object with the store's fields, not an
                    // array.
                    JSONObject obj = result.optJSONObject("list");
                    store_name.setText(obj.optString("store_name"));
                    store_no.setText("店铺编号：" + obj.optString("store_no"));

                    // Loads the store image centre-cropped at 60 by 60 pixels, showing yatulogo
                    // while loading and on error.
                    Glide.with(StoreDetailActivity.this).load(obj.optString("store_img"))
                            .centerCrop()
                            .placeholder(R.drawable.yatulogo)
                            .error(R.drawable.yatulogo)
                            .override(60,60)
                            .into(iv_store);

                    // Only the string "1" shows the hot badge. Any other value leaves its layout
                    // visibility unchanged.
                    if (obj.optString("is_hot").equals("1")){
                        btn_hot.setVisibility(View.VISIBLE);
                    }

                }
            }

        }
    }
}
