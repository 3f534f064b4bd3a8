/*
 * Shows a pull-to-refresh, paged list of car repair shops near the device. getdata installs a
 * listener: refresh empties the list, resets page to 1 and starts a new Asynstationdata, while
 * loadMore starts one for the current page. Both first cancel any running task. Each task posts
 * the location from ChargeApp together with page. On status 1 it increments page, appends
 * StationMode rows to list and shows them through SetList. onCreate registers the listener before
 * asking for autoRefresh.
 */
package com.mivono.charge.actvitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import butterknife.BindView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.ChargeApp;
import com.mivono.charge.R;
import com.mivono.charge.adpters.WashCarListAdpter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.mode.StationMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoRepairListActivity extends BaseActivity
{



    @BindView(R.id.listview)
    ListView listview;
    private WashCarListAdpter sadpter;
    /**
     * Static, so all instances of this screen share the running request. It is replaced on each
     * refresh or load-more and cancelled in onDestroy.
     */
    private static AutoRepairListActivity.Asynstationdata as1;

    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * The next page to request. It starts at 1 and goes up only after a status-1 reply, so a
     * failed load asks for the same page again.
     */
    private int page = 1;
    private ArrayList<StationMode> list = new ArrayList<>();
    @Override
    public void initViews()
    {
            setContentView(R.layout.activity_wash_car_list);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("汽车维修");
        // The listener has to be registered before autoRefresh() is called.
        getdata();
        pullToRefreshLayout.autoRefresh();
    }

    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Clears the rows and notifies the adapter before the request, so old shops
                // disappear at once rather than being mixed with the fresh first page.
                list.clear();
                SetList(list);
                // Cancels any load still running so that two tasks are not appending to list at
                // the same time.
                if (as1 != null) {
                as1.cancel(true);
                as1 = null;
            }
                page = 1;
                as1 = new AutoRepairListActivity.Asynstationdata();
                as1.execute();
            }

            @Override
            public void loadMore() {
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new AutoRepairListActivity.Asynstationdata();
                as1.execute();
            }
        });
    }

    /**
     * Only the first call creates WashCarListAdpter, over this activity's list. Later calls
     * notify, and refresh relies on this after clearing that same list.
     */
    private void SetList(ArrayList list) {
        if (sadpter == null) {
            sadpter = new WashCarListAdpter(list, this);
            listview.setAdapter(sadpter);
        } else {
            sadpter.notifyDataSetChanged();
        }

    }
    @Override
    protected void onDestroy() {
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        super.onDestroy();
    }
    public class Asynstationdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asynstationdata() {
            super(AutoRepairListActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject result = null;
            String tag = "mall-car-service/get-car-repair-list";
            try {
                JSONObject json = new JSONObject();
                json.put("key1", "lat");
                json.accumulate("value1", ChargeApp.getLat());
                json.put("key2", "lon");
                // The longitude comes from ChargeApp.getLang().
                json.accumulate("value2", ChargeApp.getLang());
                json.put("key3", "page");
                json.accumulate("value3", page);
                result = HttpProxy.excuteRequest(tag, json, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Both spinners are stopped whatever the outcome, since the same task serves both
            // refresh and load-more.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (result == null) {
                toastMessage(msg);
            } else {
                if (result.optInt("status") == 1) {
                    // Incremented before the rows are parsed. For example, a successful page 3
                    // leaves page at 4 for the next loadMore.
                    page++;
                    JSONArray array = result.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        StationMode model = new StationMode();
                        model.setId(json.optInt("id"));
                        // The shop_name, shop_img and shop_address fields are stored in
                        // StationMode's general name, image and address fields.
                        model.setName(json.optString("shop_name"));
                        model.setDistance(json.optDouble("distance"));
                        model.setImage(json.optString("shop_img"));
                        model.setPrice(json.optString("price"));
                        model.setAddress(json.optString("shop_address"));
                        model.setLat(json.optDouble("latitude"));
                        model.setLng(json.optDouble("longitude"));
                        list.add(model);
                    }
                    SetList(list);
                } else {
                    toastMessage("暂无数据");
                }
            }

        }
    }
}
