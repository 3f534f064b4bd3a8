/*
 * Shows the shipping trace for one order. onCreate reads the order id from the launching intent
 * and starts an AsynLogisticsrdata task, whose background step posts the session id and order id
 * to the mall-order/get-logistics-data request. When the reply has status 1, onPostExecute fills
 * the store and product header views from the list object, turns each logistics_data entry into a
 * LogisticsData appended to logisticsDatas, and then calls SetList to bind that list to the
 * RecyclerView through a TraceAdapter. A null reply shows the error text captured in the
 * background step, and any other status shows a no-data toast.
 */
package com.mivono.charge.actvitys;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.adpters.TraceAdapter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.LogisticsData;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivty extends BaseActivity {

    @BindView(R.id.traceRv)
    RecyclerView listview;
    private TraceAdapter mAdapter;
    /**
     * Holds the most recently started loading task; every onCreate replaces it.
     */
    private static AsynLogisticsrdata as;
    String order_id;
    @BindView(R.id.store_name)
    TextView store_name;
    @BindView(R.id.small_pic)
    ImageView small_pic;
    @BindView(R.id.pro_title)
    TextView pro_title;
    @BindView(R.id.goods_price)
    TextView goods_price;
    @BindView(R.id.color)
    TextView color;
    @BindView(R.id.num)
    TextView num;
    /**
     * Backing list handed to the adapter on the first SetList call, so later rows must be added to
     * this same instance for notifyDataSetChanged to show them.
     */
    ArrayList<LogisticsData> logisticsDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("物流信息");
        order_id = getIntent().getStringExtra("order_id");
        as = new AsynLogisticsrdata();
        as.execute();
    }

    /**
     * Only supplies the layout; this class never calls it, so the bound views depend on the base
     * class invoking it.
     */
    @Override
    public void initViews() {
        setContentView(R.layout.activity_refund);
    }

    /**
     * Builds the adapter and a vertical LinearLayoutManager only on the first call, keeping list1
     * as the adapter's data; every later call only notifies, so a different list passed then is
     * ignored.
     */
    private void SetList(ArrayList<LogisticsData> list1) {
        if (mAdapter == null) {
            mAdapter = new TraceAdapter(this, list1);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            listview.setLayoutManager(manager);
            listview.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public class AsynLogisticsrdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynLogisticsrdata() {
            super(LogisticsActivty.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;
            String requestTag;
            requestTag = "mall-order/get-logistics-data";
            try {
                // Parameters travel as numbered pairs: key1/value1 carry the session id and
                // key2/value2 carry the order id. accumulate on an absent key stores the value
                // just as put would.
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.put("key2", "order_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.accumulate("value2", order_id);
                jsonObject = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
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
            if (result == null) {
                toastMessage(msg);
            } else if (result.optInt("status") == 1) {
                JSONObject obj = result.optJSONObject("list");
                store_name.setText(obj.optString("store_name"));
                JSONArray array = obj.optJSONArray("pro_msg");
                JSONArray array1 = obj.optJSONArray("logistics_data");
                // Each pass writes into the same single set of header views, so when there are
                // several products only the last entry of pro_msg stays visible.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        Glide.with(LogisticsActivty.this)
                                .load(array.getJSONObject(i).optString("pro_pic"))
                                .override(90, 90).error(R.drawable.yatulogo).centerCrop().into(small_pic);
                        pro_title.setText(array.getJSONObject(i).optString("pro_title"));
                        color.setText(array.getJSONObject(i).optString("pro_color"));
                        goods_price.setText("¥ " + array.getJSONObject(i).optString("pro_price"));
                        num.setText("x" + array.getJSONObject(i).optString("pro_num"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Each trace entry takes its position in the server's order as its type: the first
                // entry gets type 0 and the third gets type 2.
                for (int j = 0; j < array1.length(); j++) {
                    JSONObject obj1 = array1.optJSONObject(j);
                    LogisticsData m = new LogisticsData();
                    m.setMessage(obj1.optString("message"));
                    m.setAdd_time(obj1.optString("add_time"));
                    m.setType(j);
                    logisticsDatas.add(m);
                }
                SetList(logisticsDatas);
            } else {
                toastMessage("暂无数据");
            }
        }
    }
}
