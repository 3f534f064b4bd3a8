/*
 * Shows glasses products in a two-column grid that pages in through a pull-to-refresh layout, with
 * sorting and a filter side drawer. The flag1 extra picks both the page title and which of two
 * list endpoints is queried. Each refresh or load-more starts an Asynstationdata task. That task
 * copies the sort type and the brand, color and price filters held by the activity, appends its
 * page to list, and advances page only on success. An Asynchoosedata task, started once in
 * onCreate, fills the brand and color choices and wires their grids. Taps in those grids edit the
 * filter lists, which the confirm button then applies with a fresh refresh.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.adpters.CarStoreAdapter;
import com.mivono.charge.adpters.ChooseAdapter;
import com.mivono.charge.adpters.ChooseColorAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.mode.BrandMode;
import com.mivono.charge.mode.CarStoreMode;
import com.mivono.charge.mode.ColorMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyopicLensListActivity extends BaseActivity {
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @BindView(R.id.rl_drawer_content)
    RelativeLayout rl_drawer_content;
    @BindView(R.id.rv_brand_name)
    RecyclerView rv_brand_name;
    @BindView(R.id.rv_color_name)
    RecyclerView rv_color_name;
    @BindView(R.id.et_low)
    EditText et_low;
    @BindView(R.id.et_high)
    EditText et_high;
    @BindView(R.id.selecttype)
    RelativeLayout selecttype;
    @BindView(R.id.page_skip_button)
    TextView page_skip_button;
    @BindView(R.id.listview)
    RecyclerView listview;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Next page to request, starting at 1. It is reset to 1 on refresh and raised by one after
     * each successful page, so a failed load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Sort sent as rank_type. The synthesize, sales and price buttons set 1, 2 and 3, and the
     * value is read when each list task is built.
     */
    private int ranktype = 1;
    /**
     * Products shown in the grid. Pages are appended and refresh clears it. SetList hands this
     * list to the adapter, and item clicks index into it.
     */
    private ArrayList<CarStoreMode> list = new ArrayList<>();
    private CarStoreAdapter sadpter;
    /**
     * This screen's list query; each new list query cancels whatever task is held here.
     */
    private Asynstationdata as1;
    /**
     * Loads the brand and color choices once; it is kept so onDestroy can cancel it.
     */
    private Asynchoosedata as2;
    /**
     * Picks the title and the list endpoint: 1 selects the first pair, any other value (including
     * the -1 default when the extra is absent) selects the second.
     */
    int flag1;
    /**
     * Not used here except to pass it on unchanged to the detail screen on item click; -1 when the
     * extra is absent.
     */
    int isGlassess;
    /**
     * Brand choices from the filter data, in adapter order; positions tapped in the brand grid
     * index into this list.
     */
    List<BrandMode> brand_nameList = new ArrayList<>();
    /**
     * Ids, as strings, of the brands ticked in the drawer; each list task copies them and sends
     * them as brand_id[] entries.
     */
    private List<String> selectBrandDatas = new ArrayList<>();
    /**
     * Color choices from the filter data; positions tapped in the color grid index into this list.
     */
    List<ColorMode> colorList = new ArrayList<>();
    /**
     * Ids, as strings, of the ticked colors, sent as color_id[] entries.
     */
    private List<String> selectColorDatas = new ArrayList<>();
    /**
     * Price bounds set on confirm: low then high, as typed, either of which may be empty.
     */
    private List<String> princeList = new ArrayList<>();
    ChooseAdapter chooseAdapter;
    ChooseColorAdapter colorAdapter;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_ele_car_list);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        flag1 = getIntent().getIntExtra("flag1", -1);
        isGlassess = getIntent().getIntExtra("isGlassess", -1);
        if (flag1 == 1) {
            setPageTitle("近视眼镜");
        } else {
            setPageTitle("太阳眼镜");
        }
        page_skip_button.setVisibility(View.VISIBLE);
        page_skip_button.setText("筛选");
        // The refresh listener is installed before autoRefresh so the refresh it starts has a
        // listener that runs a list task.
        getdata();
        pullToRefreshLayout.autoRefresh();
        // Filter choices load alongside the first page; the drawer grids stay empty until this
        // task finishes.
        as2 = new Asynchoosedata();
        as2.execute();
    }

    /**
     * Installs the pull-to-refresh callbacks. The confirm button calls it again, which sets a
     * listener with the same behavior.
     */
    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Clearing and notifying before the request empties the grid at once, so the new
                // query's first page is not appended below old rows.
                list.clear();
                SetList(list);
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                // page goes back to 1 only here, so every new sort or filter starts from the first
                // page.
                page = 1;
                as1 = new Asynstationdata(ranktype);
                as1.execute();
            }

            @Override
            public void loadMore() {
                // Load-more keeps page as it is, because the last successful task already advanced
                // it to the next page to fetch.
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new Asynstationdata(ranktype);
                as1.execute();
            }
        });
    }

    @OnClick({R.id.synthesize, R.id.sales, R.id.price, R.id.gocharge, R.id.tv_reset, R.id.tv_confirm, R.id.page_skip_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The three sort buttons differ only in ranktype. Each cancels the running task, hides
            // selecttype and lets autoRefresh rerun the first page with the new sort.
            case R.id.synthesize:
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                selecttype.setVisibility(View.GONE);
                ranktype = 1;
                pullToRefreshLayout.autoRefresh();
                break;
            case R.id.sales:
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                selecttype.setVisibility(View.GONE);
                ranktype = 2;
                pullToRefreshLayout.autoRefresh();
                break;
            case R.id.price:
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                selecttype.setVisibility(View.GONE);
                ranktype = 3;
                pullToRefreshLayout.autoRefresh();
                break;
            // Only hides selecttype; no query runs.
            case R.id.gocharge:
                selecttype.setVisibility(View.GONE);
                break;
            // Reset clears the filter lists, the price fields and the tick marks but starts no
            // query, so the grid keeps its current results until confirm.
            case R.id.tv_reset:
                //重置筛选数据
                princeList.clear();
                selectColorDatas.clear();
                et_low.setText("");
                et_high.setText("");
                selectBrandDatas.clear();
                //颜色
                for (int i = 0; i < colorList.size(); i++) {
                    // Setting each id to false in isSelected and notifying its row keeps the ticks
                    // in step with the now empty selectColorDatas; the brand loop below does the
                    // same.
                    colorAdapter.isSelected.put(colorList.get(i).getId(), false);
                    colorAdapter.notifyItemChanged(i);
                }
                //品牌
                for (int i = 0; i < brand_nameList.size(); i++) {
                    chooseAdapter.isSelected.put(brand_nameList.get(i).getId(), false);
                    chooseAdapter.notifyItemChanged(i);
                }
                break;
            case R.id.tv_confirm:
                //设置滑动筛选后的数据
                princeList.clear();
                // Bounds are compared only when both are filled, so a one-sided range passes. The
                // list was cleared above, so a rejected range such as 200 to 100 leaves no price
                // filter and keeps the drawer open. A lone "." (the one entry numberDecimal lets
                // through that is no number) is refused the same way.
                if (!TextUtils.isEmpty(et_low.getText().toString().trim()) && !TextUtils.isEmpty(et_high.getText().toString().trim())){
                    if (".".equals(et_low.getText().toString().trim()) || ".".equals(et_high.getText().toString().trim())
                            || Double.valueOf(et_low.getText().toString().trim()) > Double.valueOf(et_high.getText().toString().trim())){
                        toastMessage("您选择的价格区间有误！");
                        return;
                    }
                }
                // Both bounds are added whether filled or not, so a confirm that passes the check
                // always sends two price_range[] entries. For example, low 100 with high blank
                // sends "100" and an empty string.
                princeList.add(et_low.getText().toString().trim());
                princeList.add(et_high.getText().toString().trim());
                drawer_layout.closeDrawer(rl_drawer_content);//关闭侧滑菜单
                // The drawer was just closed, so flag is set so that the next filter-button tap
                // opens it again.
                flag = true;
                getdata();
                // The new filters reach the server because the refresh started here builds a new
                // Asynstationdata, which copies the activity's filter lists at construction.
                pullToRefreshLayout.autoRefresh();
                break;
            case R.id.page_skip_button:
                // When flag is true, the next tap opens the drawer.
                if (flag) {
                    drawer_layout.openDrawer(Gravity.END);
                    flag = false;
                } else {
                    drawer_layout.closeDrawer(rl_drawer_content);
                    flag = true;
                }
                break;
        }
    }

    /**
     * Starts true because the drawer starts closed. Confirm also sets it true, since it closes the
     * drawer.
     */
    boolean flag = true;

    /**
     * Fetches one page of products with the current filters. The sort type and the filter lists
     * are fixed at construction, while page is read when the request is built.
     */
    public class Asynstationdata extends GCAsyncTask<String, Void, JSONObject> {
        /**
         * Sort type given at construction and sent as rank_type.
         */
        private int type;
        /**
         * Error text set in doInBackground and shown by onPostExecute when the result is null.
         */
        private String msg = "";
        /**
         * Copies of the activity's filter lists, so ticks or a reset made while this request runs
         * do not alter it.
         */
        private List<String> selectBrandDatas = new ArrayList<>(MyopicLensListActivity.this.selectBrandDatas);
        private List<String> selectColorDatas = new ArrayList<>(MyopicLensListActivity.this.selectColorDatas);
        private List<String> princeList = new ArrayList<>(MyopicLensListActivity.this.princeList);

        public Asynstationdata(int type) {
            super(MyopicLensListActivity.this, null);
            this.type = type;
        }

        @Override
        protected JSONObject doInBackground(String... str) {
            JSONObject object = null;
            String requestTag;
            try {
                // flag1 is read from the activity and picks one of two list endpoints.
                if (flag1 == 1) {
                    requestTag = "mall-product/get-short-glasses-filter-list";
                } else {
                    requestTag = "mall-product/get-sun-glasses-filter-list";
                }
                // The body is a numbered list of keyN/valueN pairs. accumulate on a key not yet
                // present just stores the value, so each valueN holds one item.
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "page");
                myJSON.accumulate("value1", page);
                myJSON.put("key2", "rank_type");
                myJSON.accumulate("value2", type);
                // Numbering continues with no gaps. With 2 brands, 1 color and 2 prices, the
                // brands take 3 and 4, the color takes 5 and the prices take 6 and 7. Each keyN
                // names the array parameter its valueN belongs to.
                for (int i = 0; i < selectBrandDatas.size(); i++) {
                    myJSON.put("key" + (3 + i), "brand_id[]");
                    myJSON.accumulate("value" + (3 + i), selectBrandDatas.get(i));
                }
                for (int i = 0; i < selectColorDatas.size(); i++) {
                    myJSON.put("key" + (3 + i + selectBrandDatas.size()), "color_id[]");
                    myJSON.accumulate("value" + (3 + i + selectBrandDatas.size()), selectColorDatas.get(i).toString());
                }
                for (int i = 0; i < princeList.size(); i++) {
                    myJSON.put("key" + (3 + i + selectBrandDatas.size() + selectColorDatas.size()), "price_range[]");
                    myJSON.accumulate("value" + (3 + i + selectBrandDatas.size() + selectColorDatas.size()), princeList.get(i));
                }
                object = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException keeps its own text. Any other failure, including one while
                // building the body, is reported as having no network.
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
            // Both indicators are stopped because the same task class serves both refresh and
            // load-more.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (result == null) {
                toastMessage(msg);
            } else if (result.optInt("status") == 1) {
                // page advances only on status 1, before the rows are added.
                page++;
                JSONArray array = result.optJSONArray("list");
                // New rows are appended after the ones already shown, which is how load-more grows
                // the grid.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    CarStoreMode m = new CarStoreMode();
                    m.setId(obj.optInt("id"));
                    m.setPro_no(obj.optString("pro_no"));
                    m.setSmall_pic(obj.optString("small_pic"));
                    m.setTitle(obj.optString("title"));
                    m.setPrice(obj.optString("price"));
                    list.add(m);
                }
                SetList(list);
            } else {
                // Any status other than 1 leaves list and page as they are.
                toastMessage("暂无数据");
            }
        }
    }

    /**
     * Fetches the brand and color choices with an empty body and builds both drawer grids from
     * them.
     */
    public class Asynchoosedata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asynchoosedata() {
            super(MyopicLensListActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... str) {
            JSONObject object = null;
            String requestTag = "mall-product/get-glasses-filter-data";
            try {
                JSONObject myJSON = new JSONObject();
                object = HttpProxy.excuteRequest(requestTag, myJSON, false);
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
            if (result == null) {
                toastMessage(msg);
            } else {
                if (result.optInt("status") == 1) {
                    // The brand and color arrays both sit under the list object of the response.
                    JSONObject obj = result.optJSONObject("list");
                    JSONArray array = obj.optJSONArray("brand");
                    for (int i = 0; i < array.length(); i++) {
                        // A JSONException, for example from getString when brand_name is absent,
                        // skips only that brand.
                        try {
                            JSONObject brandObj = (JSONObject) array.get(i);
                            BrandMode m = new BrandMode();
                            m.setId(brandObj.optInt("id"));
                            m.setBrand_name(brandObj.getString("brand_name"));
                            brand_nameList.add(m);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONArray color_array = obj.optJSONArray("color");
                    for (int i = 0; i < color_array.length(); i++) {
                        try {
                            JSONObject colorObj = (JSONObject) color_array.get(i);
                            ColorMode m = new ColorMode();
                            m.setId(colorObj.optInt("id"));
                            // optString yields an empty name instead of throwing, so a missing
                            // color_name does not drop the color.
                            m.setColor_name(colorObj.optString("color_name"));
                            colorList.add(m);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    toastMessage("暂无数据");
                }
                //品牌
                chooseAdapter = new ChooseAdapter(brand_nameList, MyopicLensListActivity.this);
                // Three columns per grid, for brands and colors alike.
                GridLayoutManager manager = new GridLayoutManager(MyopicLensListActivity.this, 3);
                rv_brand_name.setLayoutManager(manager);
                rv_brand_name.setAdapter(chooseAdapter);
                chooseAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // A tap flips the id in isSelected and keeps selectBrandDatas in step. The
                        // id is added as a string when ticked and removed when unticked;
                        // remove(Object) drops one equal string.
                        if (!chooseAdapter.isSelected.get(brand_nameList.get(position).getId())) {
                            chooseAdapter.isSelected.put(brand_nameList.get(position).getId(), true);
                            chooseAdapter.notifyItemChanged(position);
                            selectBrandDatas.add(String.valueOf(brand_nameList.get(position).getId()));
                        } else {
                            chooseAdapter.isSelected.put(brand_nameList.get(position).getId(), false);
                            chooseAdapter.notifyItemChanged(position);
                            selectBrandDatas.remove(String.valueOf(brand_nameList.get(position).getId()));
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });
                //颜色
                colorAdapter = new ChooseColorAdapter(colorList, MyopicLensListActivity.this);
                GridLayoutManager colorManager = new GridLayoutManager(MyopicLensListActivity.this, 3);
                rv_color_name.setLayoutManager(colorManager);
                rv_color_name.setAdapter(colorAdapter);
                colorAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // The same toggle as the brand grid, keeping selectColorDatas in step with
                        // the color ticks.
                        if (!colorAdapter.isSelected.get(colorList.get(position).getId())) {
                            colorAdapter.isSelected.put(colorList.get(position).getId(), true);
                            colorAdapter.notifyItemChanged(position);
                            selectColorDatas.add(String.valueOf(colorList.get(position).getId()));
                        } else {
                            colorAdapter.isSelected.put(colorList.get(position).getId(), false);
                            colorAdapter.notifyItemChanged(position);
                            selectColorDatas.remove(String.valueOf(colorList.get(position).getId()));
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });
            }
        }
    }

    /**
     * The first call builds the adapter around list1 with a vertical two-column grid. Later calls
     * only notify the adapter, since list1 is not handed to it again.
     */
    private void SetList(ArrayList list1) {
        if (sadpter == null) {
            sadpter = new CarStoreAdapter(list1, this);
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            listview.setLayoutManager(manager);
            listview.setNestedScrollingEnabled(false);
            listview.setAdapter(sadpter);
            sadpter.notifyDataSetChanged();
        }else {
            sadpter.notifyDataSetChanged();
        }
        // The click listener is set on every call. Each tap reads the row at the tapped position
        // from list.
        sadpter.setOnItemClickLitener(new OnItemClickLitener() {

            @Override
            public void onItemLongClick(View view, int position) {


            }

            @Override
            public void onItemClick(View view, int position) {
                // The detail screen gets isGlassess as received, the product's id and pro_no, and
                // the whole item as car_detail; putSerializable needs CarStoreMode to be
                // Serializable.
                Intent intent = new Intent(MyopicLensListActivity.this, CarDetailActivity.class);
                intent.putExtra("isGlassess",isGlassess);
                intent.putExtra("car_id", list.get(position).getId());
                intent.putExtra("pro_no", list.get(position).getPro_no());

                Bundle bundle = new Bundle();
                bundle.putSerializable("car_detail", list.get(position));
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
    }

    protected void onDestroy() {

        // Cancels the list query and the filter data task.
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        if (as2 != null) {
            as2.cancel(true);
            as2 = null;
        }

        super.onDestroy();
    }
}
