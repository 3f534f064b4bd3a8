/*
 * Runs the car mall screen: an image banner loaded from the server, a two-column grid of car
 * products, pull-to-refresh and a row of shortcut buttons. Two background tasks, held in static
 * fields, fetch the banner and product JSON and, on the main thread, fill `imgesUrl` and `list`
 * and rebind the views. `list` is the same object the grid adapter holds, so clearing or appending
 * to it and then calling `SetList` redraws the grid. A refresh empties and reloads the products,
 * but reloads the banner only while no banner load has yet succeeded (`isfast`).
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
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.ui.NewsWebActivity;
import com.mivono.charge.ui.NoScrollRecyclerView;
import com.mivono.charge.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the banner's image loader, the refresh listener and an AdapterView item listener, so
 * it passes itself to each of those components.
 */
public class CarStore extends BaseActivity implements XBanner.XBannerAdapter, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.banner)
    XBanner banner;
    @BindView(R.id.listview)
    NoScrollRecyclerView listview;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private CarStoreAdapter adpter;
    /**
     * Banner image URLs, in server order; `loadBanner` reads them by banner position. Entries are
     * only appended, never cleared.
     */
    List<String> imgesUrl = new ArrayList<>();
    /**
     * Becomes true after the first banner response with status 1; from then on `onRefresh` skips
     * the banner reload, so URLs are not appended twice.
     */
    private boolean isfast = false;
    private int page = 1;
    /**
     * Shared with the adapter: `SetList` hands this exact instance to `CarStoreAdapter` on its
     * first call, and the click handlers index into it by grid position.
     */
    private ArrayList<CarStoreMode> list;
    /**
     * Both tasks are kept in static fields so `onRefresh` and `onDestroy` can cancel the running
     * one; `onDestroy` also clears them.
     */
    private static Asybannerdata as1;
    private static Asynewsdata as2;
    @BindView(R.id.top)
    FrameLayout top;
    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The bound views are used right after this call, so they must be available once it
        // returns.
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("汽车商城");
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.ok_btn));
        initView();
    }
    @Override
    public void initViews() {
        setContentView(R.layout.activity_car_store);
    }
    private void initView(){

        list = new ArrayList<>();
        // The permission request is deferred by 1000 ms, and the two loads start immediately
        // without waiting for it.
        HandlerUtil.getInstance(this).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestSomePermission();
            }
        }, 1000);
        as1 = new Asybannerdata();
        as1.execute();
        as2 = new Asynewsdata(page);
        as2.execute();

    }
    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        // `position` indexes `imgesUrl`, which holds exactly the entries passed to
        // `banner.setData`. For example, with two slides the positions are 0 and 1.
        Glide.with(this).load(imgesUrl.get(position)).into((ImageView) view);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NewsWebActivity.class);
        // Opens a detail page whose relative URL carries the item's id. For example, id 42 gives
        // "news/get-news-page?news_id=42". The whole item is also passed as a Serializable under
        // "news".
        intent.putExtra("url", "news/get-news-page?news_id=" + list.get(position).getId());
        intent.putExtra("title", "详情");
        Bundle bundle = new Bundle();
        bundle.putSerializable("news", list.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }
    @Override
    public void onRefresh() {
        // The list is emptied and the adapter notified first, so the grid shows nothing until the
        // new product data arrives.
        list.clear();
        // 刷新数据
        SetList(list);
        page = 1;
        // A product load still running is cancelled, so only the new one fills the emptied list.
        if (as2 != null) {
            as2.cancel(true);
        }
        as2 = new Asynewsdata(page);
        as2.execute();
        // A banner load that is still running or has failed is cancelled and restarted. After one
        // success the banner is left as it is.
        if (!isfast) {
            if (as1 != null) {
                as1.cancel(true);
                as1 = null;
            }
            as1 = new Asybannerdata();
            as1.execute();
        }
    }
    @OnClick({R.id.home_near, R.id.rl_car_repair, R.id.rl_car_wash, R.id.rl_car_ele, R.id.seacher})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.home_near:
                // Unlike the three shortcuts below, this one opens the list with "isRent" set to 1
                // and performs no login check.
                Intent intent = new Intent(this, EleCarListActivity.class);
                intent.putExtra("isRent", 1);
                startActivity(intent);

                break;
            case R.id.rl_car_repair:
                isIntent(this, AutoRepairListActivity.class);
                break;
            case R.id.rl_car_wash:
                isIntent(this, WashCarList.class);
                break;
            case R.id.rl_car_ele:
                isIntent(this, EleCarListActivity.class);
                break;
            case R.id.seacher:
                startActivity(new Intent(this, CarSeacherActivity.class));
                break;
        }
    }
    /**
     * On the first call, builds the adapter around the given list, with a vertical two-column grid
     * and nested scrolling turned off. Later calls only notify the adapter, so the list passed in
     * after the first call is ignored.
     */
    private void SetList(ArrayList<CarStoreMode> list) {
        if (adpter == null) {
            adpter = new CarStoreAdapter(list, this);
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            listview.setLayoutManager(manager);
            listview.setNestedScrollingEnabled(false);
            listview.setAdapter(adpter);
            adpter.notifyDataSetChanged();
        } else {
            adpter.notifyDataSetChanged();
        }
        // The click listener is re-created on every call. It reads `CarStore.this.list`, so it
        // always sees the current contents of the shared list.
        adpter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent i = new Intent(CarStore.this, CarDetailActivity.class);
                // The id and `pro_no` are sent as separate extras, and the full item is also sent
                // as a Serializable under "car_detail".
                i.putExtra("car_id", CarStore.this.list.get(position).getId());
                i.putExtra("pro_no", CarStore.this.list.get(position).getPro_no());
                Bundle bundle = new Bundle();
                bundle.putSerializable("car_detail", CarStore.this.list.get(position));
                i.putExtras(bundle);
                CarStore.this.startActivity(i);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });


    }
    @Override
    public void onDestroy() {
        // Cancelling and clearing the static tasks keeps a late result from touching this
        // destroyed activity's views.
        super.onDestroy();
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
        // Autoplay runs only while the screen is in the foreground and is stopped again in
        // `onStop`.
        banner.startAutoPlay();
    }
    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }
    public class Asybannerdata extends GCAsyncTask<String, Void, JSONObject>
    {
        /**
         * Holds the error text that `onPostExecute` shows as a toast when the request returns no
         * JSON.
         */
        private String msg = "";
        public Asybannerdata() {
            super(CarStore.this, null);
        }
        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject json = null;
            try {
                json = HttpProxy.excuteRequest("mall-index/get-car-slide", null, null);
            } catch (Exception e) {
                // Server-side errors (`MyException`) show their own text; any other failure is
                // reported as a network problem.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
                return;
            }
            // Only status 1 is handled. Each entry's "slide_src" is appended, then the banner gets
            // the full URL list and this activity as its image loader.
            if (result.optInt("status") == 1) {
                isfast = true;
                JSONArray list = result.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o1 = list.optJSONObject(i);
                    imgesUrl.add(o1.optString("slide_src"));
                }
                banner.setData(imgesUrl, null);
                banner.setmAdapter(CarStore.this);
            }
        }
    }

    public class Asynewsdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";
        /**
         * Stored from the constructor; the request below uses a fixed endpoint with no arguments.
         */
        private int page;

        public Asynewsdata(int page) {
            super(CarStore.this, null);
            this.page = page;
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject json = null;
            try {
                json = HttpProxy.excuteRequest("mall-index/get-car-news-production", null, null);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The refresh spinner is stopped before any outcome check, so it also stops on
            // failure.
            swipeRefreshLayout.setRefreshing(false);
            System.out.println(result + "pppp");
            if (result == null) {
                toastMessage(msg);
                return;
            }
            if (result.optInt("status") == 1) {


                JSONArray list = result.optJSONArray("list");
                // Each product entry becomes a `CarStoreMode` with its picture, title, id,
                // `pro_no` and price. Entries are appended to the shared list, which `onRefresh`
                // has already cleared, and the grid is then redrawn.
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o1 = list.optJSONObject(i);
                    CarStoreMode m = new CarStoreMode();
                    m.setSmall_pic(o1.optString("small_pic"));
                    m.setTitle(o1.optString("title"));
                    m.setId(o1.optInt("id"));
                    m.setPro_no(o1.optString("pro_no"));
                    m.setPrice(o1.optString("price"));
                    CarStore.this.list.add(m);
                }
                SetList(CarStore.this.list);


            }
        }
    }
    /**
     * Routes to the login screen instead of `aclass` when the user is not logged in. The
     * originally requested screen is not passed along.
     */
    private void isIntent(Context ctx, Class aclass) {
        if (!LoginManager.isLogin()) {
            Intent i = new Intent(ctx, LoginActivity.class);
            ctx.startActivity(i);
        } else {
            Intent i = new Intent(ctx, aclass);
            ctx.startActivity(i);
        }

    }
}
