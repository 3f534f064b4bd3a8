/*
 * Lists the user's investments from the "station/get-my-invest" request, reusing the station-list
 * layout and the MybuildMode row type with the same fields as the station-building screen.
 * onCreate shows the spinner and starts the first Asynbuilddata task. A swipe runs onRefresh,
 * which empties the list and starts another. Parsed rows are appended to list, which MyIvestAdpter
 * reads by reference, and SetList notifies it.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.mivono.charge.R;
import com.mivono.charge.adpters.MyIvestAdpter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.MybuildMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInvest extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.listview)
    ListView listview;
    private MyIvestAdpter sadpter;//适配器
    /**
     * Shared with MyIvestAdpter by reference, so it is only cleared and appended to, never
     * reassigned.
     */
    private ArrayList<MybuildMode> list = new ArrayList<>();
    /**
     * Last started fetch, which onDestroy cancels.
     */
    private Asynbuilddata as;

    @Override
    public void initViews() {
        // Same layout as the station-building screen, so it has to provide the listview and
        // swipeRefreshLayout ids bound above.
        setContentView(R.layout.mybuildstation);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("我的投资");
        //设置刷新监听和进度动画的颜色
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.ok_btn));
        // Showing the spinner does not trigger onRefresh, so the first fetch is started by hand.
        swipeRefreshLayout.setRefreshing(true);
        as = new Asynbuilddata();
        as.execute();
    }

    @Override
    public void onRefresh() {
        //刷新
        list.clear();
        // Emptying and notifying before the request clears the old rows from view straight away.
        SetList(list);
        as = new Asynbuilddata();
        as.execute();
    }

    /**
     * Attaches a new adapter on the first call. Afterwards it only notifies, relying on the list
     * instance staying the same.
     */
    private void SetList(ArrayList list) {
        if (sadpter == null) {
            sadpter = new MyIvestAdpter(list, this);
            listview.setAdapter(sadpter);
        } else {
            sadpter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        if (as != null) {
            // Requests cancellation, with interruption, of the last started fetch when the screen
            // closes.
            as.cancel(true);
            as = null;
        }
        super.onDestroy();
    }

    /**
     * Separate from MyBuildeStation's class of the same name. It reads the same row fields but
     * sends a different request.
     */
    public class Asynbuilddata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asynbuilddata() {
            super(MyInvest.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject dataJson = null;
            // 请求的方法名
            String requestTag = "station/get-my-invest";
            JSONObject myJson = new JSONObject();
            try {
                myJson.put("key1", "session_id");
                // Only the session id is sent, as key1/value1, with no paging.
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                dataJson = HttpProxy.excuteRequest(requestTag, myJson, false);
            } catch (Exception e) {
                // A MyException's text is shown as is, and any other failure reports no network.
                // null is then returned for onPostExecute to handle.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return dataJson;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Stopping the spinner first ends it on success and failure alike.
            swipeRefreshLayout.setRefreshing(false);
            if (result == null) {
                toastMessage(msg);
            } else {
                // A data.code other than 0 means an expired session: a toast appears,
                // LoginActivity opens and this screen finishes. With code 0 and a status other
                // than 1, no rows are added and nothing is shown.
                if (result.optJSONObject("data").optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        JSONArray array = result.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject objec = array.optJSONObject(i);
                            MybuildMode model = new MybuildMode();
                            model.setName(objec.optString("station_name"));
                            model.setAddress(objec.optString("address"));
                            model.setImgurl(objec.optString("image"));
                            // optInt gives 0 for a missing status, and optString gives an empty
                            // string for missing text fields.
                            model.setStatus(objec.optInt("status"));
                            model.setTime(objec.optString("apply_time"));
                            list.add(model);
                        }
                        SetList(list);
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent = new Intent(MyInvest.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

        }
    }
}
