/*
 * Shows a two-column grid of cars that loads one page at a time through pull-to-refresh, with a
 * sort order and a side drawer of brand, colour and price filters. onCreate sets the title from
 * the isRent extra, installs the refresh listener and starts a refresh, then starts Asynchoosedata
 * once to fill the drawer's brand and colour choices. A refresh resets page to 1 and empties list,
 * then Asynstationdata copies the current filters, posts them with page and sort type, appends the
 * returned cars and advances page. as1 holds the latest listing task, and each path that starts a
 * new one cancels the old one first.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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

public class EleCarListActivity extends BaseActivity {
    @BindView(R.id.selecttype)
    RelativeLayout selecttype;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    @BindView(R.id.listview)
    RecyclerView listview;
    @BindView(R.id.page_skip_button)
    TextView page_skip_button;
    @BindView(R.id.rv_brand_name)
    RecyclerView rv_brand_name;
    @BindView(R.id.rv_color_name)
    RecyclerView rv_color_name;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @BindView(R.id.rl_drawer_content)
    RelativeLayout rl_drawer_content;
    @BindView(R.id.et_low)
    EditText et_low;
    @BindView(R.id.et_high)
    EditText et_high;

    /**
     * Next page to ask the server for: set back to 1 on refresh and raised only after a response
     * with status 1, so loadMore asks for the page after the last one that loaded.
     */
    private int page = 1;
    private int ranktype = 1;//1综合 2销量 3价格
    private ArrayList<CarStoreMode> list = new ArrayList<>();
    private Asynstationdata as1;
    private Asynchoosedata as2;
    private CarStoreAdapter sadpter;
    List<BrandMode> brand_nameList = new ArrayList<>();
    /**
     * Brand ids chosen in the drawer, as strings; tap handlers in Asynchoosedata add and remove
     * them, and tv_reset clears them.
     */
    private List<String> selectBrandDatas = new ArrayList<>();
    ChooseAdapter chooseAdapter;
    List<ColorMode> colorList = new ArrayList<>();
    private List<String> selectColorDatas = new ArrayList<>();
    /**
     * Holds either nothing or exactly two entries, low then high, filled only by a valid
     * tv_confirm.
     */
    private List<String> princeList = new ArrayList<>();
    ChooseColorAdapter colorAdapter;
    /**
     * True while the drawer is taken as closed; tv_confirm sets it back to true because it closes
     * the drawer itself.
     */
    boolean flag =true;
    /**
     * Read from the "isRent" extra, with -1 when it is absent; only the value 1 picks the rental
     * title and the lease endpoint.
     */
    int isRent;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_ele_car_list);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
         isRent = getIntent().getIntExtra("isRent", -1);
        if (isRent == 1) {
            setPageTitle("汽车租赁");
        } else {
            setPageTitle("电动汽车");
        }
        page_skip_button.setVisibility(View.VISIBLE);
        page_skip_button.setText("筛选");

        // The listener has to be in place before autoRefresh so that the refresh started next has
        // a refresh() to run.
        getdata();
        pullToRefreshLayout.autoRefresh();
        // Brand and colour choices load once alongside the first page; until they arrive the
        // drawer lists stay empty.
        as2 = new Asynchoosedata();
        as2.execute();

    }

    private void getdata(){
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Emptying the list and calling SetList shows a blank grid at once, before the new
                // first page comes back.
                list.clear();
                SetList(list);

                if(as1 != null){
                    as1.cancel(true);
                    as1 = null;
                }
                // Only refresh resets page; loadMore reuses the value left by the last successful
                // load.
                page = 1;
                as1 = new Asynstationdata(ranktype);
                as1.execute();
            }

            @Override
            public void loadMore() {
                if(as1 != null){
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new Asynstationdata(ranktype);
                as1.execute();
            }
        });
    }
    @OnClick({R.id.synthesize, R.id.price, R.id.sales, R.id.gocharge, R.id.tv_reset, R.id.tv_confirm,R.id.page_skip_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Each sort button cancels the running task, stores the new ranktype and calls
            // autoRefresh, which goes through refresh() and so reloads from page 1 with that
            // order.
            case R.id.synthesize:
                if(as1 != null){
                    as1.cancel(true);
                    as1 = null;
                }
                selecttype.setVisibility(View.GONE);
                ranktype = 1;
                pullToRefreshLayout.autoRefresh();
                break;
            case R.id.sales:
                if(as1 != null){
                    as1.cancel(true);
                    as1 = null;
                }
                selecttype.setVisibility(View.GONE);
                ranktype = 2;
                pullToRefreshLayout.autoRefresh();
                break;
            case R.id.price:
                if(as1 != null){
                    as1.cancel(true);
                    as1 = null;
                }
                selecttype.setVisibility(View.GONE);

                ranktype = 3;
                pullToRefreshLayout.autoRefresh();
                break;
            // Only hides the selecttype panel; nothing is reloaded.
            case R.id.gocharge:
                selecttype.setVisibility(View.GONE);

                break;
            case R.id.tv_reset:
                //清空数据，默认最初状态
                princeList.clear();
                selectColorDatas.clear();
                et_low.setText("");
                et_high.setText("");
                selectBrandDatas.clear();
                // Marks every choice unselected in both adapters. The lists only gain items in the
                // same step that builds the adapters, so while they are empty the loops never
                // touch an adapter. The car list is not reloaded here; the cleared filters apply
                // on the next refresh.
                for (int i = 0; i < colorList.size(); i++) {
                    colorAdapter.isSelected.put(colorList.get(i).getId(), false);
                    colorAdapter.notifyItemChanged(i);
                }
                for (int i = 0; i < brand_nameList.size(); i++) {
                    chooseAdapter.isSelected.put(brand_nameList.get(i).getId(), false);
                    chooseAdapter.notifyItemChanged(i);
                }
                break;
            case R.id.tv_confirm:
                //最终选择结果
                princeList.clear();
                //价格区间只填一端、下限大于上限或只填一个"."时提示有误
                if (!TextUtils.isEmpty(et_low.getText().toString().trim()) && TextUtils.isEmpty(et_high.getText().toString().trim())) {
                   toastMessage("您选择的价格区间有误！");
                } else if (TextUtils.isEmpty(et_low.getText().toString().trim()) && !TextUtils.isEmpty(et_high.getText().toString().trim())) {
                    toastMessage("您选择的价格区间有误！");
                } else if (!TextUtils.isEmpty(et_low.getText().toString().trim()) && !TextUtils.isEmpty(et_high.getText().toString().trim())
                        && (".".equals(et_low.getText().toString().trim()) || ".".equals(et_high.getText().toString().trim())
                        || Double.valueOf(et_low.getText().toString().trim())> Double.valueOf(et_high.getText().toString().trim()))) {
                       toastMessage("您选择的价格区间有误！");
                } else {
                       princeList.add(et_low.getText().toString().trim());
                       princeList.add(et_high.getText().toString().trim());
                       Log.e("aaa",et_low.getText().toString().trim()+"~~~~"+et_high.getText().toString().trim());
                       drawer_layout.closeDrawer(rl_drawer_content);
                       flag = true;

                           // Sets the same listener again, then autoRefresh reloads from page 1 so
                           // the new filters apply to the whole list.
                           getdata();
                           pullToRefreshLayout.autoRefresh();
                }

                break;
            case R.id.page_skip_button:
                // flag records whether the next press opens the drawer (true) or closes it.
                if (flag) {
                    //滑出抽屉
                    drawer_layout.openDrawer(Gravity.END);
                    flag = false;

                } else {
                    //关闭抽屉
                    drawer_layout.closeDrawer(rl_drawer_content);
                    flag = true;
                }

                break;
        }
    }

    /**
     * Builds the adapter only on the first call, bound to the list passed then (always the list
     * field here), with a vertical two-column grid. Later calls just notify it, so new data has to
     * be added to that same list object.
     */
    private void SetList(ArrayList list1){
        if (sadpter == null) {
            sadpter = new CarStoreAdapter(list1, this);
            GridLayoutManager manager = new GridLayoutManager(EleCarListActivity.this, 2);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            listview.setLayoutManager(manager);
            listview.setNestedScrollingEnabled(false);
            listview.setAdapter(sadpter);
            sadpter.notifyDataSetChanged();
        } else {
            sadpter.notifyDataSetChanged();
        }
        // The click listener is set again on every call. A tap reads the car from list at that
        // position and passes its id, pro_no and the whole object, serialized under "car_detail",
        // to CarDetailActivity.
        sadpter.setOnItemClickLitener(new OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(EleCarListActivity.this, CarDetailActivity.class);
                intent.putExtra("car_id", list.get(position).getId());
                intent.putExtra("pro_no", list.get(position).getPro_no());
                Bundle bundle = new Bundle();
                bundle.putSerializable("car_detail", list.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // The pending list and filter tasks are cancelled before the activity goes away.
        if(as1 != null){
            as1.cancel(true);
            as1 = null;
        }
        if(as2 != null){
            as2.cancel(true);
            as2 = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches one page of cars for the given sort type in the background and appends them to list
     * on the UI thread.
     */
    public class Asynstationdata extends  GCAsyncTask<String, Void, JSONObject>{

        private String msg = "";
        private int type;
        // The filters as they stand when the task is made; the screen's own lists change on taps
        // while the request is built in the background.
        private List<String> selectBrandDatas = new ArrayList<>(EleCarListActivity.this.selectBrandDatas);
        private List<String> selectColorDatas = new ArrayList<>(EleCarListActivity.this.selectColorDatas);
        private List<String> princeList = new ArrayList<>(EleCarListActivity.this.princeList);
        public Asynstationdata(int type) {
            // type is fixed when the task is made, so a later change to ranktype does not alter a
            // request already built.
            super(EleCarListActivity.this, null);
            this.type = type;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            String requestTag;
            JSONObject jsonObject = null;
            // Rental mode posts to the lease list endpoint; any other isRent value uses the
            // ordinary car list.
            if(isRent == 1){
                requestTag = "mall-product/get-lease-car-filter-list";

            }else{
                requestTag = "mall-product/get-car-filter-list";
            }
            try {

                // The body is a run of numbered keyN/valueN pairs; each loop offsets its index by
                // the entries before it so the numbers run on without gaps. Example: page 1, type
                // 2, brands "4","7", colour "2", price "10","20" gives key1 page=1, key2
                // rank_type=2, key3 and key4 brand_id[]=4 and 7, key5 color_id[]=2, key6 and key7
                // price_range[]=10 and 20.
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1","page");
                // page is read when the background work runs, not when the task is made.
                myJSON.accumulate("value1",page);
                myJSON.put("key2","rank_type");
                myJSON.accumulate("value2",type);
                for (int i =0;i<selectBrandDatas.size();i++){
                    myJSON.put("key"+(i+3),"brand_id[]");
                    myJSON.accumulate("value"+(i+3),selectBrandDatas.get(i));
                }
                for (int j =0;j<selectColorDatas.size();j++){
                    myJSON.put("key"+(j+3+selectBrandDatas.size()),"color_id[]");
                    myJSON.accumulate("value"+(j+3+selectBrandDatas.size()),selectColorDatas.get(j).toString());

                }
                for (int k =0;k<princeList.size();k++){
                    myJSON.put("key"+(k+3+selectBrandDatas.size()+selectColorDatas.size()),"price_range[]");
                    myJSON.accumulate("value"+(k+3+selectBrandDatas.size()+selectColorDatas.size()),princeList.get(k));

                }

                jsonObject = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException keeps its own text; any other failure gets the no-network message.
                // onPostExecute shows msg when the result is null.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Both spinners are stopped whatever the outcome, since the same task serves refresh
            // and loadMore.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if(result == null){
                toastMessage(msg);
            }else{
                // A missing status reads as 0 through optInt and takes the no-data branch; page
                // then stays the same, so the next loadMore asks for the same page again.
                if(result.optInt("status") == 1) {
                    // page goes up before the items are parsed, so it counts pages that were
                    // answered, even if the list in them is empty.
                    page++;
                    JSONArray array = result.optJSONArray("list");
                    // New cars are appended to list, not swapped in, so loadMore grows the grid
                    // while refresh has already emptied it.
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
                }else{
                    toastMessage("暂无数据");
                }
            }
        }
    }
    //获取筛选页面品牌与颜色数据
    public class Asynchoosedata extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";

        public Asynchoosedata() {
            super(EleCarListActivity.this, null);

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag = "mall-product/get-car-filter-data";
            JSONObject jsonObject = null;
            try {
                // The request carries no parameters; the same choices are asked for in both rental
                // and ordinary mode.
                JSONObject myJSON = new JSONObject();
                jsonObject = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                    Log.e("eee", msg.toString());
                }
                e.printStackTrace();
            }


            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if (result == null) {
                toastMessage(msg);

            } else {
                if (result.optInt("status") == 1) {
                    // The response's list field is an object holding two arrays, brand and color.
                    JSONObject obj = result.optJSONObject("list");
                    JSONArray array = obj.optJSONArray("brand");
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject obj1 = (JSONObject) array.get(i);
                            BrandMode m = new BrandMode();
                            m.setId(obj1.optInt("id"));
                            // getString throws JSONException when brand_name is missing, and the
                            // catch below skips that entry, whereas a colour entry without
                            // color_name is kept with an empty name through optString.
                            m.setBrand_name(obj1.getString("brand_name"));
                            brand_nameList.add(m);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONArray color_array = obj.optJSONArray("color");
                    for (int j = 0; j < color_array.length(); j++) {
                        try {
                            JSONObject obj2 = (JSONObject) color_array.get(j);
                            ColorMode m = new ColorMode();
                            m.setId(obj2.optInt("id"));
                            m.setColor_name(obj2.optString("color_name"));
                            colorList.add(m);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {


                    toastMessage("暂无数据");
                }

                // The adapters are built even when status is not 1, with whatever the lists hold,
                // but not when result is null, in which case only the message is shown.
                chooseAdapter = new ChooseAdapter(brand_nameList, EleCarListActivity.this);
                GridLayoutManager manager = new GridLayoutManager(EleCarListActivity.this, 3);
                rv_brand_name.setLayoutManager(manager);
                rv_brand_name.setAdapter(chooseAdapter);
                chooseAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Selection state is kept in the adapter's isSelected map, keyed by the
                        // item id, and the matching id string is added to or removed from
                        // selectBrandDatas so the list follows what is highlighted.
                        if (!chooseAdapter.isSelected.get(brand_nameList.get(position).getId())) {
                            //如果没点击，则记录id且塞入list中
                            chooseAdapter.isSelected.put(brand_nameList.get(position).getId(), true);
                            chooseAdapter.notifyItemChanged(position);
                            selectBrandDatas.add(String.valueOf(brand_nameList.get(position).getId()));
                        } else {
                            chooseAdapter.isSelected.put(brand_nameList.get(position).getId(), false);
                            chooseAdapter.notifyItemChanged(position);
                            // remove is given a String, so it takes out the first equal id string
                            // rather than an item at an index.
                            selectBrandDatas.remove(String.valueOf(brand_nameList.get(position).getId()));
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });
                colorAdapter = new ChooseColorAdapter(colorList, EleCarListActivity.this);
                GridLayoutManager manager1 = new GridLayoutManager(EleCarListActivity.this, 3);
                rv_color_name.setLayoutManager(manager1);
                rv_color_name.setAdapter(colorAdapter);
                colorAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Same toggle as for brands: the colour id's entry in isSelected flips,
                        // the cell is redrawn, and the id string is added to or taken out of
                        // selectColorDatas.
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
}
