/*
 * Shows a glasses shop screen with a banner carousel fed by one request and a two-column product
 * grid fed by another, both reloaded by pull-to-refresh. initView starts an Asybannerdata and an
 * Asynewsdata task. Each task runs its request in doInBackground and then, in onPostExecute, fills
 * the shared imgesUrl or list and hands it to the XBanner or, through SetList, to the grid
 * adapter. The isfast flag is set once the banner has loaded with status 1, and from then on
 * refreshes do not fetch the banner again. Banner auto-play follows onResume and onStop, and
 * onDestroy cancels both tasks.
 */
package com.mivono.charge.actvitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.stx.xhb.xbanner.XBanner;
import com.mivono.charge.R;
import com.mivono.charge.adpters.CarStoreAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.CarStoreMode;
import com.mivono.charge.ui.BottomDialogBuilder;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.ui.NewsWebActivity;
import com.mivono.charge.ui.NoScrollRecyclerView;
import com.mivono.charge.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlassesStore extends BaseActivity implements XBanner.XBannerAdapter, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Banner image URLs in load order. loadBanner indexes this list by carousel position, so it
     * must hold one entry for each item passed to banner.setData.
     */
    List<String> imgesUrl=new ArrayList<>();
    private Unbinder unbinder;
    private BottomDialogBuilder mBuilder;
    /**
     * Product rows shown in the grid. The adapter is built around this same instance, so tasks add
     * to it and refreshes clear it rather than replacing it.
     */
    private ArrayList<CarStoreMode> list;
    private CarStoreAdapter adpter;
    private Asybannerdata as1;
    private Asynewsdata as2;
    @BindView(R.id.listview)
    NoScrollRecyclerView listview;
    @BindView(R.id.top)
    FrameLayout top;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.banner)
    XBanner banner;
    /**
     * Becomes true only after a banner response with status 1, and onRefresh then skips the banner
     * request.
     */
    private boolean isfast = false;
    /**
     * Stays at 1 in this code. onRefresh resets it and passes it to each new product task.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("眼镜商城");
        // Registers this activity so that a pull gesture calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置刷新进度条颜色
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.ok_btn));
        initView();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_glasses_store);
    }

    private void initView() {
        list=new ArrayList<>();
        // Posts the permission request through the shared handler so it runs one second after
        // onCreate rather than during it.
        HandlerUtil.getInstance(this).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestSomePermission();
            }
        },1000);
        // as1 and as2 belong to this screen; onDestroy cancels and clears both.
        as1=new Asybannerdata();
        as1.execute();
        // The product task receives the current page, which is 1 here.
        as2 = new Asynewsdata(page);
        as2.execute();
    }


    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {

 // The view is cast to ImageView, so each banner item view must be an ImageView. Glide loads the
 // URL at the same index of imgesUrl.
 Glide.with(this).load(imgesUrl.get(position)).into((ImageView) view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Passes the detail page a relative URL built from the row id, so id 42 gives
        // "news/get-news-page?news_id=42", and also passes the row itself as the Serializable
        // "news" extra.
        Intent intent = new Intent(this, NewsWebActivity.class);
        intent.putExtra("url", "news/get-news-page?news_id=" + list.get(position).getId());
        intent.putExtra("title", "详情");
        Bundle b = new Bundle();
        b.putSerializable("news", list.get(position));
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Clearing the list and calling SetList empties the grid at once, before the new response
        // arrives.
        list.clear();
        SetList(list);
        page = 1;
        // A product load still running is cancelled, so only the new one fills the emptied grid.
        if (as2 != null) {
            as2.cancel(true);
        }
        as2 = new Asynewsdata(page);
        as2.execute();
        // Until the banner has loaded, each refresh cancels any pending banner task and starts a
        // fresh one. After it has loaded, the banner is left as it is.
        if (!isfast) {
            if (as1 != null) {
                as1.cancel(true);
                as1 = null;
            }
            as1 = new Asybannerdata();
            as1.execute();
        }
    }
    @OnClick({R.id.rl_myopic_lens, R.id.rl_sun_glasses})
    public void onViewClicked(View view) {
        // Both tiles open MyopicLensListActivity with isGlassess 1. Only flag1 differs: 1 for the
        // myopic lens tile and 2 for the sunglasses tile.
        switch (view.getId()) {
            case R.id.rl_myopic_lens:
                Intent intent = new Intent(this, MyopicLensListActivity.class);
                intent.putExtra("isGlassess", 1);
                intent.putExtra("flag1", 1);
                startActivity(intent);
                break;//近视眼镜
            case R.id.rl_sun_glasses:
                Intent intent1 = new Intent(this, MyopicLensListActivity.class);
                intent1.putExtra("isGlassess", 1);
                intent1.putExtra("flag1", 2);
                startActivity(intent1);
                break;//太阳眼镜
        }
    }

    /**
     * Creates the adapter and grid layout manager only on the first call. Later calls only notify
     * the adapter, which works because it keeps the same list instance. The click listener is
     * registered again on every call.
     */
    private void SetList(ArrayList<CarStoreMode> list) {
        if (adpter == null) {
            adpter = new CarStoreAdapter(list, this);
            // Two columns, so products fill the grid row by row, two at a time.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);// 创建布局管理器
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            listview.setLayoutManager(gridLayoutManager);
            listview.setNestedScrollingEnabled(false);
            listview.setAdapter(adpter);
            adpter.notifyDataSetChanged();
        } else {
            adpter.notifyDataSetChanged();
        }
        // A product tap opens CarDetailActivity with the product id, its code and the whole
        // CarStoreMode as "car_detail". The row is looked up by position in the list passed in.
        adpter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(GlassesStore.this, CarDetailActivity.class);
                intent.putExtra("isGlassess", 1);//是否是眼镜商城
                intent.putExtra("car_id", list.get(position).getId());//商品Id
                intent.putExtra("pro_no",list.get(position).getPro_no());//商品编码
                Bundle b = new Bundle();
                b.putSerializable("car_detail", list.get(position));
                intent.putExtras(b);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are inner classes that hold this activity, so they are cancelled here and the
        // fields are cleared.
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        if (as2 != null) {
            as2.cancel(true);
            as2 = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel rolls only between onResume and onStop, where auto-play is stopped again.
        banner.startAutoPlay();
    }
    @Override
    public void onStop() {
        super.onStop();
        //停止翻页
        banner.stopAutoPlay();
    }
    /**
     * Opens the given activity when the user is logged in; otherwise it opens LoginActivity.
     */
    private void isIntent(Context context, Class Class) {
        if (!LoginManager.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, Class);
            context.startActivity(intent);
        }
    }


    /**
     * Fetches the banner slides. doInBackground returns the parsed response, or null if the
     * request throws, and in that case leaves a message in msg for onPostExecute to toast.
     */
    public class Asybannerdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asybannerdata() {
            super(GlassesStore.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag = "mall-index/get-glasses-slide";
            JSONObject object = null;
            try {
                object = HttpProxy.excuteRequest(requestTag, null, null);
            } catch (Exception e) {
                // A MyException is shown using its own text, and any other failure produces a
                // generic no-network message.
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

            // Null means the request threw. A response whose status is not 1 is ignored without a
            // message.
            if (result == null) {
                toastMessage(msg);
            } else {
                if (result.optInt("status") == 1) {
                    isfast = true;
                    // Each "list" entry adds its slide_src to imgesUrl. The whole accumulated list
                    // is then given to the banner, and setmAdapter makes loadBanner supply the
                    // images.
                    JSONArray array=result.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j= array.optJSONObject(i);
                        imgesUrl.add(j.optString("slide_src"));
                    }
                    banner.setData(imgesUrl,null);
                    banner.setmAdapter(GlassesStore.this);

                }

            }


        }


    }
    /**
     * Fetches the newest glasses products. The page number is stored in the task, but the request
     * is sent with null arguments.
     */
    public class Asynewsdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";
        private int page;

        public Asynewsdata(int page) {
            super(GlassesStore.this, null);
            this.page = page;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag = "mall-index/get-glasses-new-pro";
            JSONObject object = null;
            try {
                object = HttpProxy.excuteRequest(requestTag, null, null);
            } catch (Exception e) {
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
            // The spinner is stopped before the result is checked, so it ends on success and on
            // failure alike.
            swipeRefreshLayout.setRefreshing(false);
            System.out.println(result + "pppp");
            if (result == null) {
                toastMessage(msg);
            } else {
                if (result.optInt("status") == 1) {
                    JSONArray dataList = result.optJSONArray("list");
                    // Each entry becomes a CarStoreMode with picture, title, id, code and price,
                    // and is appended to list before SetList redraws the grid. Because onRefresh
                    // clears list first, a refresh shows only the new items.
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject d = dataList.optJSONObject(i);
                        CarStoreMode m = new CarStoreMode();
                        m.setSmall_pic(d.optString("small_pic"));
                        m.setTitle(d.optString("title"));//名称
                        m.setId(d.optInt("id"));//Id
                        m.setPro_no(d.optString("pro_no"));//商品编码
                        m.setPrice(d.optString("price"));//商品价格
                        list.add(m);
                    }
                    SetList(list);
                }

            }


        }


    }

}
