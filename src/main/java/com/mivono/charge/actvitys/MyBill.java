/*
 * Shows the signed-in user's invoices in a pull-to-refresh list, fetched page by page from the
 * "order/get-my-invoice-list" request. A pull down runs refresh(), which empties the shared list
 * and requests page 1. A pull up runs loadMore(), which requests the next page and appends its
 * rows. Each request runs in an Asynbilldata task, and at most one is kept in as1, since starting
 * a new one first cancels the old. Rows go into list, which the adapter holds by reference, so
 * SetList only has to notify it after the first call.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import butterknife.BindView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.adpters.MyBillAdpter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.MyBillMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBill extends BaseActivity {
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    @BindView(R.id.listview)
    ListView listview;
    /**
     * Backing store shared with the adapter. SetList hands this same instance to MyBillAdpter, so
     * it is only cleared or appended to and never replaced.
     */
    private ArrayList<MyBillMode> list = new ArrayList<>();
    private MyBillAdpter sadpter;//适配器
    /**
     * Fetch currently tracked. It is null before the first request and after cancellation.
     */
    private Asynbilldata as1;
    /**
     * Last page requested, counting from 1. Refresh sets it to 1, each load-more raises it before
     * the request, and a failed load-more lowers it again, so the failed page is asked for next
     * time.
     */
    private int page = 1;

    @Override
    public void initViews() {
        setContentView(R.layout.list_gary_ground);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle("我的发票");
        setPageBack(null);
        getdata();
        // The listener is installed before autoRefresh so that the initial automatic pull reaches
        // refresh() and loads page 1. getdata itself fetches nothing.
        pullToRefreshLayout.autoRefresh();
    }

    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Clearing and notifying first removes the old rows from view before page 1
                // arrives.
                list.clear();
                SetList(list);
                // Cancels any refresh or load-more still running, so as1 only ever tracks the
                // newest request.
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                page = 1;
                as1 = new Asynbilldata(page,1);
                as1.execute();

            }

            @Override
            public void loadMore() {
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                // The page advances before the request. For example, after pages 1 and 2 it
                // becomes 3 and Asynbilldata(3, 2) starts, and its rows are appended after the
                // existing ones.
                page++;
                as1 = new Asynbilldata(page,2);
                as1.execute();
            }
        });
    }

    /**
     * The first call builds the adapter over the given list and attaches it. Later calls only
     * notify, which depends on the caller always passing the same list instance.
     */
    private void SetList(ArrayList list) {
        if (sadpter == null) {
            sadpter = new MyBillAdpter(list, this);
            listview.setAdapter(sadpter);
        } else {
            sadpter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Requests cancellation, with interruption, of any fetch still running as the screen
        // closes.
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        super.onDestroy();
    }

    /**
     * Background fetch of one invoice page. Its page and mode are fixed at construction, and
     * onPostExecute reports into the enclosing activity's list and refresh layout.
     */
    public class Asynbilldata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";
        /**
         * Copy of the requested page taken at construction. It shadows the activity's page, which
         * is reached as MyBill.this.page.
         */
        private int page;
        private int isflag;//刷新标记 1为下拉刷新 2 为上拉加载

        public Asynbilldata(int page,int flag) {
            super(MyBill.this, null);
            this.page = page;
            this.isflag=flag;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // 请求的方法名
            JSONObject dataJson = null;
            String requestTag = "order/get-my-invoice-list";
            JSONObject myJson = new JSONObject();
            try {
                // Names and values are paired by index: key1/value1 carry the session id and
                // key2/value2 the page. accumulate on a fresh key stores the value just like put.
                myJson.put("key1", "session_id");
                myJson.put("key2", "page");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                myJson.accumulate("value2", page);
                dataJson = HttpProxy.excuteRequest(requestTag, myJson, false);
            } catch (Exception e) {
                // A MyException's text is shown as is, and any other failure is reported as no
                // network. Either way null is returned, which onPostExecute treats as failure.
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
            // Stops the animation this task's mode started before the result is examined, so it
            // also ends on failure.
            if (isflag ==  1) {
                pullToRefreshLayout.finishRefresh();
            } else if(isflag ==  2) {
                pullToRefreshLayout.finishLoadMore();
            }
            System.out.println(result + "aaa");
            if (result == null) {
                toastMessage(msg);
                // A failed load-more undoes the page advance. For example, loadMore moved page
                // from 2 to 3 and the request failed, so page goes back to 2 and the next pull
                // asks for 3 again. A failed refresh leaves page at 1.
                if (isflag ==  2) {
                    MyBill.this.page--;
                }
            } else {
                // A data.code of 0 is taken as a valid session. Any other code shows an
                // expired-account message, opens LoginActivity and finishes this screen. Within a
                // valid session, status 1 means rows are in "list", and any other status only
                // shows a no-data message.
                if (result.optJSONObject("data").optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        JSONArray array = result.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            MyBillMode model = new MyBillMode();
                            model.setOrderno(object.optString("order_no"));
                            model.setStation(object.optString("station_name"));
                            // Missing fields do not stop the row: optDouble gives NaN, optInt
                            // gives 0 and optString gives an empty string.
                            model.setMoney(object.optDouble("pay_money"));
                            model.setState(object.optInt("check_status"));
                            list.add(model);
                        }
                        // For load-more, the new page lands after the pages already shown because
                        // rows were appended.
                        SetList(list);
                    }  else {
                        toastMessage("暂无数据");
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent = new Intent(MyBill.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }


    }
}
