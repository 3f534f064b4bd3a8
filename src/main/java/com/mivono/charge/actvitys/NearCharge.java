/*
 * Fetches stations for the current user's session and location and shows them in a ListView under
 * a swipe-to-refresh layout. onCreate shows the spinner and starts the first Asynnearstationdata
 * task, and a pull clears the list and starts another. Each task's onPostExecute stops the
 * spinner, then does one of three things. It fills the list, shows a message, or, when data.code
 * is not 0, opens LoginActivity and closes this screen.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.mivono.charge.ChargeApp;
import com.mivono.charge.R;
import com.mivono.charge.adpters.NearAdpter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.NearMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearCharge extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private NearAdpter sadpter;
    private ArrayList<NearMode> list = new ArrayList<>();
    /**
     * Static, so one slot is shared by every instance of this screen; it holds the most recently
     * started task, which onDestroy cancels.
     */
    private static Asynnearstationdata as1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("最近充电");
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.ok_btn));
        // The spinner is turned on directly because the first load is started here rather than by
        // a pull.
        swipeRefreshLayout.setRefreshing(true);
        as1 = new NearCharge.Asynnearstationdata();
        as1.execute();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.mybuildstation);
    }

    @Override
    public void onRefresh() {
        // Cleared and notified first so the old rows disappear while the new request runs.
        list.clear();
        SetList(list);
        as1 = new Asynnearstationdata();
        as1.execute();
    }

    /**
     * The parameter shadows the field, but every caller passes the field itself. The first call
     * wraps it in a new adapter, and later calls only notify.
     */
    private void SetList(ArrayList list) {
        if (sadpter == null) {
            sadpter = new NearAdpter(list, this);
            listview.setAdapter(sadpter);
        } else {
            sadpter.notifyDataSetChanged();
        }
    }

    public class Asynnearstationdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asynnearstationdata() {
            super(NearCharge.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... str) {
            JSONObject object = null;
            String requestTag = "order/get-used-station";
            try {
                JSONObject myJSON = new JSONObject();
                // Keys and values are numbered pairs: lat, lon and session_id as key1 to key3,
                // with their values as value1 to value3.
                myJSON.put("key1", "lat");
                myJSON.put("key2", "lon");
                myJSON.put("key3", "session_id");
                myJSON.accumulate("value1", ChargeApp.getLat());
                myJSON.accumulate("value2", ChargeApp.getLang());
                // Any exception while building or sending the request ends in the catch; only a
                // MyException keeps its own text.
                myJSON.accumulate("value3", LoginManager.getUser().getSession_id());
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
            swipeRefreshLayout.setRefreshing(false);
            if (result == null) {
                toastMessage(msg);
            } else if (result.optJSONObject("data").optInt("code") == 0) {
                if (result.optInt("status") == 1) {
                    JSONArray array = result.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        NearMode model = new NearMode();
                        model.setName(object.optString("station_name"));
                        model.setDistance(object.optDouble("distance"));
                        model.setImage(object.optString("image"));
                        model.setAddtime(object.optString("addtime"));
                        model.setAddress(object.optString("address"));
                        model.setLat(object.optDouble("latitude"));
                        model.setLng(object.optDouble("longitude"));
                        list.add(model);
                    }
                    SetList(list);
                } else {
                    toastMessage("暂无记录");
                }
            } else {
                toastMessage("账号已过期");

                startActivity(new Intent(NearCharge.this, LoginActivity.class));
                finish();
            }
        }
    }

    /**
     * Cancels whatever task the static field holds before the activity is torn down.
     */
    protected void onDestroy() {

        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }

        super.onDestroy();
    }
}
