/*
 * Shows the user's mall orders as a paged list fetched from the server, and lets the user delete,
 * cancel, pay for or confirm receipt of an order. The pull-to-refresh layout's refresh and
 * load-more callbacks start AsynOrderdata, which appends parsed orders to shopList and rebinds the
 * RecyclerView through SetList. An item click stores the chosen order in shared fields (order_id,
 * oder_noList, sum), and a popup or request task reads those fields later. Payment starts with a
 * recharge request, then hands off to pay, WeChatPay or a balance settlement, and zhifuFinish
 * afterwards checks the outcome using the log id stored in DcManager. Each successful delete,
 * cancel, receipt confirmation or completed payment triggers a fresh refresh of the list.
 */
package com.mivono.charge.fragments.orderlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.OrderListActivity;
import com.mivono.charge.adpters.MallOrderShopAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.adpters.OnItemClickLitener1;
import com.mivono.charge.fragments.BaseFragment;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.ConfirmOrderMode;
import com.mivono.charge.mode.DcManager;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every order and keeps the per-order actions together, so the shared fields below act as
 * the hand-off between click handlers and the request tasks.
 */
public class AllFragment extends BaseFragment {

    PullToRefreshLayout pullToRefreshLayout;
    RecyclerView listview;

    /**
     * Product rows of the most recently parsed order; SetList passes whatever this holds to the
     * adapter only when the adapter is first created.
     */
    List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList;
    /**
     * Backing list the adapter holds by reference, so adding to or clearing it changes what is
     * shown after notifyDataSetChanged.
     */
    ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> shopList = new ArrayList<>();
    MallOrderShopAdapter adapter;
    /**
     * Next page to request; a refresh resets it to 1 and each successful list reply increments it,
     * so load-more continues from the last page loaded.
     */
    private int page = 1;
    /**
     * Set once the activity exists, so setUserVisibleHint does not touch pullToRefreshLayout
     * before onCreateView has assigned it.
     */
    protected boolean isCreated = false;
    /**
     * Static, so it is shared by every AllFragment; the cast in onActivityCreated throws
     * ClassCastException if the host activity is not an OrderListActivity.
     */
    public static OrderListActivity instance = null;
    /**
     * Order picked by the last item click; the delete, cancel and confirm tasks read it only when
     * their request is built.
     */
    String order_id;
    /**
     * Payment method picked in the payment popup: 1, 2 or 3 from the radio buttons, and 0 means
     * none picked yet, which blocks the pay button.
     */
    private int pay_state=0;
    /**
     * Amount of the order being paid, kept as text and sent as the recharge money value.
     */
    String sum;
    /**
     * Order numbers to pay for in one recharge; the item click fills it with exactly one entry.
     */
    List<String> oder_noList=new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        listview = (RecyclerView) view.findViewById(R.id.listview);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = (OrderListActivity) getActivity();

        isCreated = true;
        // getdata only installs the refresh listener; the list itself loads when the layout calls
        // refresh or loadMore.
        pullToRefreshLayout.autoRefresh();
        getdata();
    }

    /**
     * Fragment实现懒加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only refreshes when the view already exists and the page becomes visible, which gives
        // lazy loading across the order-list tabs.
        if (isCreated && isVisibleToUser) {
            pullToRefreshLayout.autoRefresh();
            getdata();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pullToRefreshLayout.autoRefresh();
        getdata();
    }

    /**
     * Installs the callbacks on the pull-to-refresh layout. Calling it again replaces the previous
     * listener with an equivalent one.
     */
    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {//下拉刷新
                // Clears the old rows and redraws before the request, so the list is empty while
                // page 1 loads.
                shopList.clear();
                SetList(shopList);
                // Cancels any list request still pending, so at most one AsynOrderdata is held in
                // as1.
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                // Restarts paging. For example, refresh requests page 1 and a success moves page
                // to 2, so the next loadMore asks for page 2.
                page = 1;
                as1 = new AsynOrderdata();
                as1.execute();
            }

            @Override
            public void loadMore() {//加载更多
                // Load-more keeps both page and shopList, so the new page's orders are appended
                // after those already shown.
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new AsynOrderdata();
                as1.execute();
            }
        });
    }

    /**
     * Binds the list to the RecyclerView. On the first call it creates the adapter and layout
     * manager; on later calls it only notifies the existing adapter. The click listeners are set
     * again on every call.
     */
    private void SetList(ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> list1) {
        if (adapter == null) {
            adapter = new MallOrderShopAdapter(getActivity(), list1, goodsList);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            listview.setLayoutManager(manager);
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        // The adapter position is used directly as an index into shopList.
        adapter.setOnItemClickLitener1(new OnItemClickLitener1() {//取消订单
            @Override
            public void onItemClick(View view, int position) {
                // Records the order so the confirm button in the cancel popup knows which order
                // AsynCancel should send.
                order_id = String.valueOf(shopList.get(position).getOrder_id());
                showCancel();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        adapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                order_id = String.valueOf(shopList.get(position).getOrder_id());
                // Chooses the action by order status: 4 opens the delete popup, 0 opens the
                // payment popup, 2 confirms receipt at once with no popup, and any other status
                // does nothing.
                if (shopList.get(position).getOrder_status() == 4) {//删除订单
                    showDel();
                }else if (shopList.get(position).getOrder_status() == 0) {//去支付
                    // Pays for one order at a time: the list is reset and then holds only this
                    // order's number, while sum holds its amount.
                    oder_noList.clear();
                    oder_noList.add(shopList.get(position).getOrder_no());
                    sum= String.valueOf(shopList.get(position).getSum());
                    showPayment();
                }else if (shopList.get(position).getOrder_status() == 2) {//确认收货
                    // Confirmation starts straight away, using the order_id set just above.
                    as5=new AsynConfirm();
                    as5.execute();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Asks the user to confirm deletion; only the OK button starts AsynDel, which uses the
     * order_id recorded by the item click.
     */
    private void showDel() {
        final PopupWindow popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_del, null, false);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(findViewById(R.id.listview), Gravity.CENTER, 0, 0);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                as4 = new AsynDel();
                as4.execute();
            }
        });

    }

    /**
     * Reuses the delete popup layout and changes its prompt text to ask for cancellation; OK
     * starts AsynCancel for the current order_id.
     */
    private void showCancel() {
        final PopupWindow popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_del, null, false);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(findViewById(R.id.listview), Gravity.CENTER, 0, 0);

        ((TextView)contentView.findViewById(R.id.tv_del)).setText("确定取消此订单？");
        // Cancel only closes the popup, and no request is sent.
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                as3 = new AsynCancel();
                as3.execute();
            }
        });

    }

    /**
     * 选择支付方式
     */
    private void showPayment() {
        // Bottom popup for choosing a payment method. Each radio button only sets pay_state, and
        // the pay button starts the recharge request.
        final PopupWindow popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_payment, null, false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(findViewById(R.id.listview), Gravity.BOTTOM, 0, 0);

        // Maps the three choices to the pay type sent to the server: balance is 3, the second
        // option is 2 and the third is 1; the reply handler branches on the same codes.
        contentView.findViewById(R.id.radio_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_state=3;
            }
        });
        contentView.findViewById(R.id.radio_wei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_state=2;
            }
        });
        contentView.findViewById(R.id.radio_zhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_state=1;
            }
        });
        contentView.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no method has been picked, pay_state is 0, so the popup stays open and the
                // user is prompted.
                if (pay_state==0){
                    toastMessage("请选择支付方式");
                }else{
                    popupWindow.dismiss();
                    as2=new AsynyaijnTask();
                    as2.execute();
                }

            }
        });

    }
    @Override
    public void zhifuFinish() {
        super.zhifuFinish();
        new AsyPayState().execute();
    }
    /**
     * Static, so this single task reference is shared by every AllFragment instance.
     */
    private static AsynDel as4;
    /**
     * Deletes the order named by order_id and, on success, reloads the list.
     */
    public class AsynDel extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynDel() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(final String... params) {

            JSONObject json = null;

            String requestTag = "mall-order/del-order";
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.put("key2", "order_id");

                // org.json accumulate stores the value directly when the key is not yet present,
                // so each keyN name pairs with a single valueN value.
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.accumulate("value2", order_id);

                json = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException carries its own text for the toast; any other failure is reported
                // as no network.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject jobj) {
            super.onPostExecute(jobj);
            // A null reply means the request threw, so the message captured in doInBackground is
            // shown.
            if (jobj == null) {
                toastMessage(msg);
            } else if (jobj.optInt("status") == 1) {
                toastMessage("已删除订单");
                // Status 1 means success; the list is refreshed so the deleted order disappears.
                pullToRefreshLayout.autoRefresh();
                getdata();
            } else {
                toastMessage("订单删除失败");
            }
        }
    }
    private static AsynCancel as3;
    /**
     * Cancels the order named by order_id; it follows the same request and reply pattern as
     * AsynDel, using its own endpoint and messages.
     */
    public class AsynCancel extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynCancel() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(final String... params) {

            JSONObject json = null;

            String requestTag = "mall-order/cancel-order";
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.put("key2", "order_id");

                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.accumulate("value2", order_id);

                json = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject jobj) {
            super.onPostExecute(jobj);
            if (jobj == null) {
                toastMessage(msg);
            } else if (jobj.optInt("status") == 1) {
                toastMessage("已取消订单");
                pullToRefreshLayout.autoRefresh();
                getdata();
            } else {
                toastMessage("取消订单失败");
            }
        }
    }
    private static AsynOrderdata as1;
    /**
     * Fetches one page of orders and turns each entry of the reply's list array into a ProMsgBean
     * with its products attached.
     */
    public class AsynOrderdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynOrderdata() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(final String... params) {

            JSONObject json = null;

            String requestTag = "mall-order/get-mall-order-list";
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.put("key2", "page");
                myJSON.put("key3", "order_list_status");

                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.accumulate("value2", page);
                // Always asks for order list status 4, whatever the page.
                myJSON.accumulate("value3", 4);

                json = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject jobj) {
            super.onPostExecute(jobj);
            // Stops both the refresh and load-more indicators whatever the outcome, so a failed
            // request does not leave a spinner running.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (jobj == null) {
                toastMessage(msg);
            } else if (jobj.optInt("status") == 1) {
                // page moves on only after a successful reply, so after a failure the next
                // load-more asks for the same page again.
                page++;
                try {
                    // getJSONArray throws if list or pro_msg is missing, and the catch below then
                    // skips SetList for this reply.
                    JSONArray jsonArray = jobj.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ConfirmOrderMode.ListBean.ProMsgBean mode = new ConfirmOrderMode.ListBean.ProMsgBean();
                        JSONObject js = (JSONObject) jsonArray.get(i);
                        mode.setStore_name(js.optString("store_name"));
                        mode.setOrder_status_msg(js.optString("order_status_msg"));
                        mode.setSum(js.optDouble("sum"));
                        mode.setOrder_no(js.optString("order_no"));
                        mode.setOrder_id(js.optInt("order_id"));
                        mode.setOrder_status(js.optInt("order_status"));
                        mode.setIs_comment(js.optInt("is_comment"));
                        mode.setAddressee(js.optString("addressee"));
                        mode.setAddressee_phone(js.optString("addressee_phone"));
                        mode.setAddress(js.optString("address"));
                        JSONArray array = js.getJSONArray("pro_msg");
                        // A fresh product list for each order, so orders do not share product
                        // rows; after the loop the field holds the last order's products.
                        goodsList = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject jObj = array.optJSONObject(j);
                            ConfirmOrderMode.ListBean.ProMsgBean.ResBean goodsMode = new ConfirmOrderMode.ListBean.ProMsgBean.ResBean();
                            goodsMode.setColor(jObj.optString("pro_color"));
                            goodsMode.setTitle(jObj.optString("pro_title"));
                            goodsMode.setNum(jObj.optString("pro_num"));
                            goodsMode.setPrice(jObj.optDouble("pro_price"));
                            goodsMode.setPro_pic(jObj.optString("pro_pic"));
                            goodsMode.setPro_no(jObj.optString("pro_no"));
                            // Each product also carries its parent order's id, status and sum,
                            // copied from the order object js.
                            goodsMode.setOrder_id(js.optString("order_id"));
                            goodsMode.setOrder_status(js.optInt("order_status"));
                            goodsMode.setSum(js.optDouble("sum"));
                            goodsMode.setRefund_status(jObj.optInt("refund_status"));
                            goodsList.add(goodsMode);
                        }
                        mode.setRes(goodsList);
                        // Appended, not replaced: a refresh has already cleared shopList, while a
                        // load-more adds to the rows already shown.
                        shopList.add(mode);
                        Log.e("order_status", js.optInt("order_status") + "");
                    }
                    SetList(shopList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 支付订单
     */
    private static AsynyaijnTask as2;
    /**
     * Sends the recharge request that pays for the orders in oder_noList, then continues according
     * to the chosen payment method.
     */
    public class AsynyaijnTask extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynyaijnTask() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(final String... params) {

            JSONObject json = null;
            String requestTag = "user/recharge";
            JSONObject myJson = new JSONObject();

            try {
                myJson.put("key1", "session_id");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                myJson.put("key2", "paytype");
                // Sends the pay type chosen in the popup (1, 2 or 3) and the order amount held in
                // sum.
                myJson.accumulate("value2", pay_state);
                myJson.put("key3", "money");
                myJson.accumulate("value3", sum);
                myJson.put("key4", "for_use");
                // for_use is sent as the fixed value 2 for order payments.
                myJson.accumulate("value4", 2);
                // Order numbers follow the four fixed pairs. With one order, the request gets key5
                // as order_no[] and value5 as that order's number.
                for (int i = 0; i < oder_noList.size(); i++) {
                    myJson.put("key" + (i + 5), "order_no[]");
                    myJson.accumulate("value" + (i + 5), oder_noList.get(i));
                }
                json = HttpProxy.excuteRequest(requestTag, myJson, null);

            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject jobj) {
            super.onPostExecute(jobj);
            if (jobj == null) {
                toastMessage(msg);
            } else if (jobj.optJSONObject("data") == null || jobj.optJSONObject("data").optInt("code") == 0) {
                // A reply without data, such as an error reply, shows its info below.
                if (jobj.optInt("status") == 1) {
                    // Stores the recharge log id and pay position in DcManager, where AsyPayState
                    // later reads the log id to query the result.
                    DcManager.setOrder_no(jobj.optString("log_id"));//充值订单ID
                    DcManager.setPay_position(4);
                    // Branches on the same pay_state codes: 1 passes str as a plain string to pay,
                    // 2 reads the WeChatPay fields from str as an object, and any other value
                    // refreshes the list and reports a balance payment.
                    if (pay_state == 1) {//支付宝
                        pay(jobj.optString("str"));
                    } else if (pay_state == 2) {//微信
                        // optJSONObject returns null when str is not an object, and the optString
                        // calls would then throw.
                        JSONObject object = jobj.optJSONObject("str");
                        WeChatPay(object.optString("prepayid"),
                                object.optString("sign"),
                                object.optString("noncestr"), object.optString("partnerid"), object.optString("appid"), object.optString("timestamp"));
                    } else {
                        pullToRefreshLayout.autoRefresh();
                        getdata();
                        toastMessage("余额支付成功");
                    }


                } else {
                    toastMessage(jobj.optString("info"));
                }
            } else {
                // A data object with a nonzero code is treated as an expired session, so the user
                // is sent to log in and this activity closes.
                toastMessage("账号已过期");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * 支付状态查询
     */
    public class AsyPayState extends GCAsyncTask<String, Void, JSONObject> {
        /**
         * Error text for the toast, set in doInBackground when the query throws.
         */
        private String msg = "";

        public AsyPayState() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(final String... params) {

            JSONObject json = null;
            String requestTag = "user/query-pay-status";
            JSONObject myJson = new JSONObject();

            try {
                myJson.put("key1", "session_id");
                myJson.put("key2", "log_id");

                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                // Queries by the log id stored by AsynyaijnTask, so this is only meaningful after
                // a recharge reply has been handled.
                myJson.accumulate("value2", DcManager.getOrder_no());
                json = HttpProxy.excuteRequest(requestTag, myJson, null);

            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject jobj) {
            super.onPostExecute(jobj);

            if (jobj == null) {
                toastMessage(msg);
            } else if (jobj.optInt("code") == 0) {
                if (jobj.optInt("status") == 1) {
                    pullToRefreshLayout.autoRefresh();
                    getdata();
                    toastMessage("支付成功");

                } else if (jobj.optInt("status") == 0) {
                    toastMessage("支付失败");
                } else {
                    toastMessage("没有此单据");
                }
            } else {
                // Any nonzero code is treated as an expired session: the login screen opens and
                // the current activity finishes.
                toastMessage("账号已过期");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }


    }

    /**
     * 确认收货
     */
    private static AsynConfirm as5;
    /**
     * Confirms receipt of the order named by order_id, with no prompt, and reloads the list on
     * success.
     */
    public class AsynConfirm extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynConfirm() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(final String... params) {

            JSONObject json = null;

            String requestTag = "mall-order/confirm-receipt";
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.put("key2", "order_id");

                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.accumulate("value2", order_id);

                json = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject jobj) {
            super.onPostExecute(jobj);
            if (jobj == null) {
                toastMessage(msg);
            } else if (jobj.optInt("status") == 1) {
                toastMessage("已收货");
                // Reinstalls the listener and then starts the refresh that reloads the list with
                // the order's new status.
                getdata();
                pullToRefreshLayout.autoRefresh();
            } else {
                toastMessage("确认收货失败");
            }
        }
    }
}
