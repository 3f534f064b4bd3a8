/*
 * Shows the signed-in user's coupons from the "coupon/get-coupon-list" request in a
 * swipe-to-refresh list. onCreate starts the first Asyncodata fetch itself with the spinner
 * showing. Each swipe runs onRefresh, which empties the list and fetches again. Results are parsed
 * into MyCouponMode rows holding the expiry time and value, appended to list, and shown through
 * the adapter that shares it.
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
import com.mivono.charge.adpters.MyCouponAdpter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.MyCouponMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCoupon extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last started fetch, which onDestroy cancels.
     */
    private Asyncodata as;
    private MyCouponAdpter sadpter;//适配器
    /**
     * The same instance the adapter reads from, so it is only cleared and appended to.
     */
    private ArrayList<MyCouponMode> list = new ArrayList<>();

    @Override
    public void initViews() {
        setContentView(R.layout.mycoupon);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle("我的优惠券");
        setPageBack(null);
        //设置刷新监听和进度动画的颜色
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.ok_btn));
        // setRefreshing(true) shows the spinner without calling onRefresh, so the initial fetch is
        // started explicitly below.
        swipeRefreshLayout.setRefreshing(true);
        as = new Asyncodata();
        as.execute();
    }

    @Override
    public void onRefresh() {
        //刷新
        list.clear();
        // Notifying right after clear empties the view at once, before the new reply arrives.
        SetList(list);
        as = new Asyncodata();
        as.execute();
    }

    /**
     * The first call creates the adapter over this list and attaches it. Later calls only notify,
     * since the adapter already holds the same list.
     */
    private void SetList(ArrayList list) {
        if (sadpter == null) {
            sadpter = new MyCouponAdpter(list, this);
            listview.setAdapter(sadpter);
        } else {
            sadpter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        if (as != null) {
            // Requests cancellation, with interruption, of the last fetch as the activity is
            // destroyed.
            as.cancel(true);
            as = null;
        }
        super.onDestroy();
    }

    /**
     * One background coupon fetch. msg holds the error text set in doInBackground for
     * onPostExecute to show.
     */
    public class Asyncodata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asyncodata() {
            super(MyCoupon.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject dataJson = null;
            // 请求的方法名
            String requestTag = "coupon/get-coupon-list";
            JSONObject myJson = new JSONObject();
            try {
                myJson.put("key1", "session_id");
                // The session id is the only value sent, as key1/value1.
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                dataJson = HttpProxy.excuteRequest(requestTag, myJson, false);
            } catch (Exception e) {
                // A MyException's own text is kept, and any other exception becomes the no-network
                // message. dataJson stays null in both cases.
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
            System.out.println(result + "bbbbb");
            // The spinner is stopped first so it ends on every path below.
            swipeRefreshLayout.setRefreshing(false);
            if (result == null) {
                toastMessage(msg);
            } else {
                // A data.code other than 0 counts as an expired session and sends the user to
                // LoginActivity, finishing this screen. With code 0, a status other than 1 only
                // shows a no-coupons message.
                if (result.optJSONObject("data").optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        JSONArray array = result.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            MyCouponMode model = new MyCouponMode();
                            model.setTime(object.optString("expiry_time"));
                            // coupon_value is read through optInt, so a fractional value is
                            // truncated and a missing one becomes 0. A missing expiry_time becomes
                            // an empty string.
                            model.setMoney(object.optInt("coupon_value"));
                            list.add(model);
                        }
                        // The new rows were appended to the shared list, so notifying is enough to
                        // show them.
                        SetList(list);
                    } else {
                        toastMessage("暂无优惠券");
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent = new Intent(MyCoupon.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }


    }
}
