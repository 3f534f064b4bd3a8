/*
 * Shows the logged-in user's orders in a pull-to-refresh list and lets them pick orders for an
 * invoice request. A refresh clears the orders and their check flags and asks for page 1.
 * Load-more asks for the next page. Each response's orders are appended and handed to the adapter
 * through SetList. The list, the checkeds flags and the page counter are shared by the refresh
 * listener, the request task and the button handler, and checkeds is kept at least as long as list
 * so both can be read by the same index. The top button first puts the adapter into edit mode, and
 * a later press with orders checked opens BillApply with their order numbers.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.adpters.MyOrderAdpter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.MyOrderMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrder extends BaseActivity {

    @BindView(R.id.page_skip_button)
    TextView pageSkipButton;

    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;

    /**
     * Every order loaded so far, in page order; refresh empties it and each successful page
     * appends to it.
     */
    private ArrayList<MyOrderMode> list = new ArrayList<MyOrderMode>();

    private MyOrderAdpter sadpter;

    /**
     * The current request task; refresh, load-more and onDestroy cancel it before replacing or
     * dropping it.
     */
    private Asynbilldata as1;
    /**
     * Last page requested: reset to 1 by refresh, raised before load-more, and lowered again when
     * a load-more fails.
     */
    private int page = 1;


    /**
     * Count of true entries in checkeds, recomputed by the adapter's check listener; zero blocks
     * the invoice request.
     */
    private int checkedCount = 0;//控制申请发票按钮


    /**
     * One flag per entry of list at the same index; SetList pads it with false for newly loaded
     * orders.
     */
    private List<Boolean> checkeds = new ArrayList<Boolean>();

    /**
     * Order numbers of the checked orders, rebuilt on each confirmed press and sent as an intent
     * extra.
     */
    ArrayList<String> selectedList = new ArrayList<String>();

    /**
     * Takes the flag list the adapter reports, so onViewClicked reads the adapter's current
     * choices.
     */
    public void setCheckeds(List<Boolean> checkeds) {
        this.checkeds = checkeds;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.list_gary_ground);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle("我的订单");
        pageSkipButton.setText("申请发票");
        setPageBack(null);

        pageSkipButton.setVisibility(View.VISIBLE);
        // getdata only registers the refresh listener and loads nothing itself; autoRefresh runs
        // after it.
        getdata();
        pullToRefreshLayout.autoRefresh();
    }

    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

                // Orders, flags and count are cleared together so the flags stay aligned with the
                // orders.
                list.clear();
                checkeds.clear();
                checkedCount = 0;

                // Refresh always leaves edit mode with nothing checked and resets the button to
                // its idle text and colour.
                MyOrderAdpter.isEditing = false;
                pageSkipButton.setTextColor(getResources().getColor(R.color.text_s_new));
                pageSkipButton.setText("申请发票");
                // Passing the now empty list blanks the view until page 1 arrives.
                SetList(list);

                // Drops any running request before page 1 is fetched, so only one request is
                // outstanding.
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                page = 1;
                // isflag 1 marks a refresh, so onPostExecute finishes the refresh indicator.
                as1 = new Asynbilldata(page, 1);
                as1.execute();

            }

            @Override
            public void loadMore() {
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                // Example: after page 3, load-more asks for page 4; if that fails, onPostExecute
                // sets page back to 3.
                page++;
                as1 = new Asynbilldata(page, 2);
                as1.execute();
            }
        });


    }

    /**
     * Fetches one page of orders in the background and applies it on completion; isflag 1 is a
     * refresh and 2 a load-more.
     */
    public class Asynbilldata extends GCAsyncTask<String, Void, JSONObject> {

        /**
         * The page number is captured at creation, so later changes to the activity's page don't
         * alter this request.
         */
        private int page;

        /**
         * Error text set in doInBackground and shown when the result is null.
         */
        private String msg = "";
        private int isflag;

        public Asynbilldata(int page, int isflag) {

            super(MyOrder.this, null);
            this.page = page;
            this.isflag = isflag;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String operator = "order/get-my-order-list";

            JSONObject param = new JSONObject();
            JSONObject result = null;
            try {
                // The request is sent as paired names and values: key1/value1 carry the session
                // id, key2/value2 the page.
                param.put("key1", "session_id");
                param.put("key2", "page");
                param.accumulate("value1", LoginManager.getUser().getSession_id());
                param.accumulate("value2", page);

                // On any exception result stays null, which onPostExecute treats as a failure.
                result = HttpProxy.excuteRequest(operator, param, false);
            } catch (Exception e) {
                // A MyException's own text is shown; any other exception is reported as a network
                // problem.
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

            // The indicator is stopped before the result is checked, so it also stops on failure.
            if (isflag == 1) {
                pullToRefreshLayout.finishRefresh();
            } else if (isflag == 2) {
                pullToRefreshLayout.finishLoadMore();
            }


            System.out.println(result + "hhhh");

            if (result == null) {
                toastMessage(msg);
                if (isflag == 2) {
                    // roll back the activity's page so the failed page is requested again
                    MyOrder.this.page = MyOrder.this.page - 1;
                }
            } else {
                // The code is read from "data" when the response has that object, otherwise from
                // the top level; any nonzero code is treated as an expired session.
                JSONObject data = result.optJSONObject("data");
                //外层的0是指正常状态
                if ((data != null ? data : result).optInt("code") == 0) {

                    //	内层的1是指正常状态
                    if (result.optInt("status") == 1) {
                        JSONArray array = result.optJSONArray("list");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject items = array.optJSONObject(i);
                            MyOrderMode model = new MyOrderMode();
                            model.setOrder_no(items.optString("order_no"));
                            model.setOrder_time(items.optString("order_time"));
                            model.setStart_time(items.optString("start_time"));
                            model.setAddress(items.optString("address"));
                            model.setPay_money(items.optString("pay_money"));
                            model.setOrder_status(items.optInt("order_status"));
                            model.setIs_invoice(items.optInt("is_invoice"));

                            // New rows start unchecked, matching the false flags SetList adds for
                            // them.
                            model.setChecked(false);

                            list.add(model);
                        }

                        // The whole accumulated list is passed; SetList pads flags only for the
                        // new rows, so earlier choices are kept.
                        SetList(list);

                    } else {

                        // This branch does not roll back page.
                        toastMessage("暂无数据");
                    }
                } else {

                    toastMessage("账号已过期");

                    // An expired session sends the user to login and closes this screen.
                    Intent intent3 = new Intent(MyOrder.this, LoginActivity.class);
                    startActivity(intent3);
                    finish();
                }
            }
        }
    }

    @OnClick(R.id.page_skip_button)
    public void onViewClicked() {

        // The first press only enters edit mode; later presses try to submit.
        if (!sadpter.IsEdit()) {
            pageSkipButton.setText("去申请");
            sadpter.changeIsEdit();
        } else {

            if (checkedCount == 0) {
                toastMessage("你还没有选择开发票的订单！");
            } else {

                selectedList.clear();
                // Reads checkeds by the same index as list, which relies on SetList having padded
                // checkeds to list's size.
                for (int i = 0; i < list.size(); i++) {

                    if(checkeds.get(i)){
                        selectedList.add(list.get(i).getOrder_no());
                    }


                }
                Intent it =new Intent(getApplicationContext(),BillApply.class);
                it.putExtra("selectedList",selectedList);

                Log.e("selectedList",selectedList+"");

                startActivity(it);
            }

        }
    }


    /**
     * The first call builds the adapter around the flag list; later calls pad checkeds and
     * refresh. Example: 10 flags and 20 orders add false at indices 10 to 19.
     */
    private void SetList(ArrayList list) {
        if (sadpter == null) {

            for (int i = 0; i < list.size(); i++) {
                checkeds.add(false);
            }

            sadpter = new MyOrderAdpter(list, this, checkeds);
            listview.setAdapter(sadpter);
        } else {

            for (int i = checkeds.size(); i < list.size(); i++) {
                checkeds.add(false);
            }

            sadpter.setCheckeds(checkeds);
            sadpter.notifyDataSetChanged();
        }

        // Re-registered on every call; it recounts checked flags and turns the button blue when at
        // least one is checked.
        sadpter.OnCheckChange(new MyOrderAdpter.OnCheckekChangeListener() {

            @Override
            public void OncheckChange(List<Boolean> checkeds) {

                setCheckeds(checkeds);

                checkedCount = 0;

                for (int i = 0; i < checkeds.size(); i++) {

                    if (checkeds.get(i)) {
                        checkedCount++;
                    }
                }

                if (checkedCount == 0) {
                    pageSkipButton.setTextColor(getResources().getColor(R.color.text_s_new));

                } else {
                    pageSkipButton.setTextColor(getResources().getColor(R.color.text_blue));

                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Cancels the pending request before the activity is torn down.
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        super.onDestroy();
    }
}
