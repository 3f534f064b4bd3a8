/*
 * Shows a paged list of car-wash shops near the position that ChargeApp reports, inside a
 * pull-to-refresh layout. A refresh clears the list and starts again at page 1; loading more
 * requests the current page. Each successful reply advances page and appends shops to the shared
 * list that the adapter was built on, so notifyDataSetChanged shows the appended rows. Only one
 * request runs at a time through as1.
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

public class WashCarList extends BaseActivity {

    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    @BindView(R.id.listview)
    ListView listview;
    /**
     * The next page to request. It starts at 1 and advances only after a successful reply.
     */
    private int page = 1;
    /**
     * This screen's request. Each new request cancels the one stored here.
     */
    private Asynstationdata as1;
    private WashCarListAdpter sadpter;
    /**
     * The single list that the adapter holds. It is cleared and appended in place, never replaced.
     */
    private ArrayList<StationMode> list = new ArrayList<>();

    @Override
    public void initViews() {
        setContentView(R.layout.activity_wash_car_list);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("洗车服务");
        // The listener is registered before autoRefresh so that the refresh started there is
        // handled.
        getdata();
        pullToRefreshLayout.autoRefresh();
    }

    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Clearing the list and notifying before the fetch empties the screen at once. On
                // the first refresh this call also creates the adapter.
                list.clear();
                SetList(list);
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                // The page is reset after cancelling, so a cancelled older request cannot advance
                // page past the restart.
                page = 1;
                as1 = new Asynstationdata();
                as1.execute();
            }

            @Override
            public void loadMore() {

                // page is left alone here because the last success already moved it. For example,
                // after page 1 loads, page is 2 and loadMore requests page 2.
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new Asynstationdata();
                as1.execute();
            }
        });
    }

    /**
     * The adapter is created once, around the list given on that first call. Later calls only
     * notify it, so they must pass that same list object.
     */
    private void SetList(ArrayList<StationMode> list) {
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
            super(WashCarList.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject myJson = null;
            JSONObject object = null;

            // 接口
            String requestTag = "mall-car-service/get-car-wash-list";
            try {
                myJson = new JSONObject();
                myJson.put("key1", "lat");
                myJson.put("key2", "lon");
                myJson.put("key3", "page");
                myJson.accumulate("value1", ChargeApp.getLat());
                myJson.accumulate("value2", ChargeApp.getLang());
                myJson.accumulate("value3", page);
                object = HttpProxy.excuteRequest(requestTag, myJson, false);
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
            // Both indicators are stopped because the same task serves refresh and load-more and
            // does not record which one started it.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (result == null) {
                toastMessage(msg);
            } else {
                // Only status 1 advances page, so after a failed or empty reply the next loadMore
                // asks for the same page again.
                if (result.optInt("status") == 1) {
                    page++;
                    JSONArray array = result.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        StationMode mode = new StationMode();
                        mode.setId(object.optInt("id"));
                        mode.setName(object.optString("shop_name"));
                        mode.setDistance(object.optDouble("distance"));
                        mode.setImage(object.optString("shop_img"));
                        mode.setPrice(object.optString("price"));
                        mode.setAddress(object.optString("shop_address"));
                        // Missing coordinates come back from optDouble as NaN, and a missing
                        // distance does too.
                        mode.setLat(object.optDouble("latitude"));
                        mode.setLng(object.optDouble("longitude"));

                        list.add(mode);

                    }

                    SetList(list);

                } else {
                    // Any status other than 1 shows the no-data toast and leaves the list and page
                    // unchanged.
                    toastMessage("暂无数据");
                }
            }

        }
    }


}
