/*
 * Lists the user's refunds. onCreate starts an AsynRefundList task that posts only the session id
 * to "mall-order/get-refund-list". On status 1, onPostExecute turns each element of the "list"
 * array into an AfterSaleMode, appends it to saleModeList and passes that list to SetList. SetList
 * builds the AfterSaleAdapter and a vertical layout on its first call and only notifies the
 * adapter after that.
 */
package com.mivono.charge.actvitys;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.mivono.charge.R;
import com.mivono.charge.adpters.AfterSaleAdapter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.AfterSaleMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AfterSaleListActivity extends BaseActivity {
    @BindView(R.id.listview)
    RecyclerView listview;
    AfterSaleAdapter adapter;
    /**
     * Static, so all instances of this screen share this one field.
     */
    private static AsynRefundList as;
    /**
     * Rows are only ever appended here. Nothing in this class clears the list, so each successful
     * load adds to it.
     */
    ArrayList<AfterSaleMode> saleModeList = new ArrayList<>();
    @Override
    public void initViews() {
        setContentView(R.layout.activity_after_sale_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("售后");
        as = new AsynRefundList();
        as.execute();
    }
    public class AsynRefundList extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynRefundList() {
            super(AfterSaleListActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject result = null;
            String tag = "mall-order/get-refund-list";
            try {
                JSONObject json = new JSONObject();
                json.put("key1", "session_id");
                // The session id is the only parameter, and there is no paging.
                json.accumulate("value1", LoginManager.getUser().getSession_id());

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
            if (result == null) {
                toastMessage(msg);
            } else {
                // Any status other than 1, including a missing one, which optInt reads as 0, shows
                // the "no data" toast instead.
                if (result.optInt("status") == 1) {
                    JSONArray array = result.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        AfterSaleMode model = new AfterSaleMode();
                        model.setId(json.optInt("id"));
                        model.setStore_name(json.optString("store_name"));
                        model.setRefund_status(json.optInt("refund_status"));
                        model.setPro_pic(json.optString("pro_pic"));
                        model.setPro_title(json.optString("pro_title"));
                        model.setPro_color(json.optString("pro_color"));
                        // optDouble returns NaN when refund_price is missing, and the model stores
                        // that as is.
                        model.setRefund_price(json.optDouble("refund_price"));

                        saleModeList.add(model);
                    }
                    SetList(saleModeList);
                } else {
                    toastMessage("暂无数据");
                }
            }

        }
    }
    /**
     * The first call creates the adapter over list1 and attaches a vertical LinearLayoutManager.
     * Later calls only notify, so the adapter keeps the list it was first given.
     */
    private void SetList(ArrayList<AfterSaleMode> list1) {
        if (adapter == null) {
            adapter = new AfterSaleAdapter(this, list1);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            listview.setLayoutManager(manager);
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
