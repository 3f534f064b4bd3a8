/*
 * Shows a pull-to-refresh list of stations fetched page by page from the
 * "station/get-station-list" request. A refresh clears the shared list, resets page to 1 and
 * starts an Asynstationdata task. A load-more starts a task for the current page. Each successful
 * response appends StationMode rows to that same list, advances page and redraws through SetList.
 * The distance and price buttons set ranktype to 1 or 2 and call autoRefresh, which goes down the
 * same refresh path. Each start first cancels and drops the task held in the static as1, so one
 * fetch is outstanding at a time.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.ChargeApp;
import com.mivono.charge.R;
import com.mivono.charge.adpters.StationListAdpter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.mode.StationMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationList extends BaseActivity implements AdapterView.OnItemClickListener {


    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    @BindView(R.id.selecttype)
    RelativeLayout selecttype;
    /**
     * Tracks whether the selecttype panel is showing. The select button flips it; choosing a sort
     * (or gocharge) hides the panel and clears it.
     */
    private boolean isvisible = false;
    /**
     * Next page to request. Refresh sets it to 1 and every status-1 response adds one, so after
     * two successful loads it is 3. A failed load leaves it unchanged, so the next load-more asks
     * for the same page again.
     */
    private  int page = 1;
    /**
     * The distance button sets this to 1 and the price button to 2. It is copied into each task
     * when the task is built and sent as rank_type.
     */
    private int ranktype = 1;

    @Override
    public void initViews() {
        setContentView(R.layout.station_seacher);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        listview.setOnItemClickListener(this);
        // Installs the refresh listener before autoRefresh below, so the first automatic refresh
        // already has a listener that fetches data.
        getdata();
        pullToRefreshLayout.autoRefresh();
    }

    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // The adapter wraps this same list instance, so clearing it and notifying empties
                // the screen while page 1 loads.
                list.clear();
                SetList(list);
                // Cancels an older fetch so its rows are not appended after the list has been
                // cleared.
                if(as1 != null){
                    as1.cancel(true);
                    as1 = null;
                }
                page = 1;
                as1 = new Asynstationdata(ranktype);
                as1.execute();
            }

            @Override
            public void loadMore() {

                // Load-more neither clears the list nor resets page, so the rows it gets are
                // appended after the existing ones.
                if(as1 != null){
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new Asynstationdata(ranktype);
                as1.execute();

            }
        });
    }

    @OnClick({R.id.distance, R.id.price, R.id.gocharge,R.id.btn_back,R.id.seacher,R.id.select}) public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.distance:
                // Cancels the fetch for the old sort before ranktype changes and the list reloads.
                if(as1 != null){
                    as1.cancel(true);
                    as1 = null;
                }
                selecttype.setVisibility(View.GONE);
                isvisible = false;
                ranktype = 1;
                // Runs refresh() again, which clears the list and requests page 1 with the new
                // ranktype.
                pullToRefreshLayout.autoRefresh();
                break;
            case R.id.price:
                if(as1 != null){
                    as1.cancel(true);
                    as1 = null;
                }
                selecttype.setVisibility(View.GONE);
                isvisible = false;
                ranktype = 2;
                pullToRefreshLayout.autoRefresh();
                break;
            // Only closes the sort panel and starts no request.
            case R.id.gocharge:
                selecttype.setVisibility(View.GONE);
                isvisible = false;
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.seacher:
                Intent intent2 = new Intent(this,Seacher.class);
                startActivity(intent2);
                break;
            case R.id.select:

                // Toggles the panel: it slides in with the station_select animation when hidden,
                // and is hidden at once when shown.
                if(!isvisible){
                    selecttype.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this,
                            R.anim.station_select);
                    selecttype.startAnimation(anim);
                    isvisible = true;
                }else{
                    selecttype.setVisibility(View.GONE);
                    isvisible=false;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Static, so every StationList instance shares this one task reference. onDestroy cancels it
     * and sets it to null.
     */
    private static Asynstationdata as1;

    public class Asynstationdata extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";

        private int type;

        public Asynstationdata(int ranktype) {
            super(StationList.this, null);
            type = ranktype;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;

            try {
                // Parameters go as pairs: keyN names a field and valueN holds its value.
                // accumulate on an absent key stores the plain value, the same as put.
                String requestTag = "station/get-station-list";
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "lat");
                myJSON.put("key2", "lon");
                myJSON.put("key3", "page");
                myJSON.put("key4", "rank_type");
                myJSON.accumulate("value1", ChargeApp.getLat());
                myJSON.accumulate("value2", ChargeApp.getLang());
                // page is read on the background thread when the task runs, not when the task is
                // created.
                myJSON.accumulate("value3", page);
                myJSON.accumulate("value4", type);
                object = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // For MyException its own text is shown; any other exception gets a fixed
                // no-network message.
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
            // Ends both indicators, because the task may have been started by either a refresh or
            // a load-more.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            System.out.println(result+"aaa");
            // A null result means the request threw, and msg holds the text prepared in
            // doInBackground.
            if (result == null) {
                toastMessage(msg);

            } else {
                int status = result.optInt("status");
                // Any status other than 1 shows a fixed no-data toast and leaves both list and
                // page unchanged.
                if (status == 1) {
                    page ++ ;
                    JSONArray array = result.optJSONArray("list");
                    // Missing fields fall back to the org.json opt defaults: 0 for ints, "" for
                    // strings and NaN for doubles.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        StationMode model = new StationMode();
                        model.setId(object.optInt("id"));
                        model.setName(object.optString("name"));
                        model.setDistance(object.optDouble("distance"));
                        model.setImage(object.optString("image"));
                        model.setPrice(object.optString("price"));
                        model.setAddress(object.optString("address"));
                        model.setLat(object.optDouble("latitude"));
                        model.setLng(object.optDouble("longitude"));
                        list.add(model);
                    }
                    SetList(list);

                } else {
                   toastMessage("暂无数据");

                }

            }

        }

    }

    /**
     * The adapter and onItemClick share this list, so a row position is also an index into it.
     */
    private ArrayList<StationMode> list = new ArrayList<>();
    private StationListAdpter sadpter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the tapped station's id, lat and lng to StationDetail under those extra names.
        Intent intent = new Intent(this, StationDetail.class);
        //发送站点的id、lat、lng到详情页
        intent.putExtra("id",list.get(position).getId());
        intent.putExtra("lat",list.get(position).getLat());
        intent.putExtra("lng",list.get(position).getLng());

        startActivity(intent);
    }

    /**
     * The first call builds the adapter around the given list. Later calls ignore the argument and
     * only notify, which works here because every caller passes this same list.
     */
    private void SetList(ArrayList list){
        if (sadpter == null) {
            sadpter = new StationListAdpter(list, this);
            listview.setAdapter(sadpter);
        } else {
            sadpter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending fetch so it cannot touch this activity's views after it is
        // destroyed, and clears the shared static reference.
        if(as1 != null){
            as1.cancel(true);
            as1 = null;
        }
        super.onDestroy();
    }
}
