/*
 * Shows the user's mall orders with list status "0" in a pull-to-refresh RecyclerView and lets the
 * user pay for or cancel one. The lifecycle hooks start a refresh and install the refresh
 * listener. Refresh clears shopList and loads page 1 through AsynOrderdata, and loadMore loads the
 * current page. Each loaded page is appended to shopList and handed to SetList, whose row clicks
 * store the chosen order in fields and open the payment or cancel popup. Those popups start
 * AsynyaijnTask or AsynCancel, and zhifuFinish later starts AsyPayState. The background tasks read
 * the fragment's fields (page, pay_state, sum, oder_noList, order_id) when they run rather than
 * taking parameters, so a field must be set before its task starts.
 */
package com.mivono.charge.fragments.orderlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.mivono.charge.adpters.OrderGoodsAdapter;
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

public class PaymentFragment extends BaseFragment {
    RecyclerView listview;
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Static holder for the host activity, set in onActivityCreated; being static, it is shared by
     * every instance of this fragment.
     */
    public static OrderListActivity instance = null;
    MallOrderShopAdapter adapter;
    OrderGoodsAdapter goodsAdapter;
    /**
     * One entry per order, filled by AsynOrderdata and cleared on refresh. The adapter keeps this
     * same list object.
     */
    ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> shopList = new ArrayList<>();
    /**
     * Replaced with a new list for each parsed order, so after a load it holds only the last
     * order's goods. It reaches the adapters only when they are first created.
     */
    List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList;
    /**
     * The task fields are static and so shared across fragment instances. orderDataTask is
     * cancelled and cleared before each new list load, so an older load is dropped when a newer
     * one starts.
     */
    private static AsynOrderdata orderDataTask;
    private static AsynyaijnTask payTask;
    private static AsynCancel cancelTask;
    /**
     * Next page to request. Refresh resets it to 1 and each status-1 list reply adds one, so after
     * refresh and one good reply, loadMore asks for page 2.
     */
    private int page = 1;
    /**
     * Payment type picked in the popup: 0 for none, then 1, 2 or 3 as in the paytype comment of
     * the request. Nothing resets it to 0, so a later popup confirmed without a tap reuses the
     * last choice.
     */
    private int pay_state = 0;
    /**
     * Total of the order chosen for payment, as text, sent as the money value.
     */
    String sum;
    /**
     * Order numbers sent as order_no[]. A row click clears it and adds exactly one entry.
     */
    List<String> oder_noList = new ArrayList<>();
    /**
     * Id of the order chosen in the cancel popup, read by AsynCancel in the background.
     */
    String order_id;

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
        // The host activity must be an OrderListActivity, or this cast throws.
        instance = (OrderListActivity) getActivity();
        // Marks the views as ready; setUserVisibleHint can be called before onCreateView, when
        // pullToRefreshLayout is still null.
        isCreated = true;
        pullToRefreshLayout.autoRefresh();
        getdata();
    }

    protected boolean isCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only once the views exist and the page is becoming visible.
        if (isCreated && isVisibleToUser) {
            pullToRefreshLayout.autoRefresh();
            getdata();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also refreshes, so a first showing can trigger both this and the call in
        // onActivityCreated.
        pullToRefreshLayout.autoRefresh();
        getdata();
    }

    /**
     * Installs the refresh listener again on each call. It starts no request by itself.
     */
    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Empties the list and notifies the adapter before loading, so old rows disappear
                // while page 1 loads.
                shopList.clear();
                SetList(shopList);
                if (orderDataTask != null) {
                    orderDataTask.cancel(true);
                    orderDataTask = null;
                }
                // Refresh always restarts from the first page.
                page = 1;
                orderDataTask = new AsynOrderdata();
                orderDataTask.execute();
            }

            @Override
            public void loadMore() {
                // loadMore leaves page unchanged, since the last good reply already advanced it.
                if (orderDataTask != null) {
                    orderDataTask.cancel(true);
                    orderDataTask = null;
                }
                orderDataTask = new AsynOrderdata();
                orderDataTask.execute();
            }
        });
    }

    private void SetList(ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> list1) {
        // The adapter is built once per view, around the same shopList instance. Later calls only
        // notify it, so shopList must be changed in place and never replaced.
        if (listview.getAdapter() == null) {
            adapter = new MallOrderShopAdapter(getActivity(), list1, goodsList);
            goodsAdapter = new OrderGoodsAdapter(getActivity(), goodsList);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            listview.setLayoutManager(manager);
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        // Both click listeners are set again on every call, replacing the previous ones. Positions
        // index shopList directly.
        adapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                oder_noList.clear();
                oder_noList.add(shopList.get(position).getOrder_no());
                // The sum comes from the row's order and is turned to text for the request.
                sum = String.valueOf(shopList.get(position).getSum());
                showPayment();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        adapter.setOnItemClickLitener1(new OnItemClickLitener1() {
            @Override
            public void onItemClick(View view, int position) {
                order_id = String.valueOf(shopList.get(position).getOrder_id());
                showCancel();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    // 确定支付
    private void showPayment() {
        // A full-width popup anchored to the bottom of the list, holding the three payment choices
        // and the confirm button.
        final PopupWindow popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_payment, null, false);
        popupWindow.setWidth(android.view.WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(findViewById(R.id.listview), Gravity.BOTTOM, 0, 0);

        // 余额
        contentView.findViewById(R.id.radio_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each choice only records the type code. Nothing is sent until the confirm button
                // is pressed.
                pay_state = 3;
            }
        });

        // 微信
        contentView.findViewById(R.id.radio_wei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_state = 2;
            }
        });

        // 支付宝
        contentView.findViewById(R.id.radio_zhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_state = 1;
            }
        });

        // 确认支付
        contentView.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a chosen type the popup stays open and only a toast is shown.
                if (pay_state == 0) {
                    toastMessage("请选择支付方式");
                } else {
                    popupWindow.dismiss();

                    // The task reads pay_state, sum and oder_noList when it runs, so they must
                    // already hold this order's values.
                    payTask = new AsynyaijnTask();
                    payTask.execute();
                }
            }
        });

    }

    @Override
    public void zhifuFinish() {
        super.zhifuFinish();
        // Checks the payment result using the log_id that AsynyaijnTask saved in DcManager.
        AsyPayState asyPayState = new AsyPayState();
        asyPayState.execute();
    }

    /***
     * 弹框确认取消订单
     */
    private void showCancel() {
        // A centered confirm dialog. Only the OK button starts the cancel request.
        final PopupWindow popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_del, null, false);
        popupWindow.setWidth(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(findViewById(R.id.listview), Gravity.CENTER, 0, 0);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_del);
        textView.setText("确定取消此订单？");
        // 取消
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

            }
        });
        // 确认
        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // AsynCancel reads order_id, which the row click set before this popup opened.
                cancelTask = new AsynCancel();
                cancelTask.execute();

            }
        });
    }

    /***
     * 支付订单
     */
    public class AsynyaijnTask extends GCAsyncTask<String, Void, JSONObject> {
        /**
         * Set only when the request throws. It is the toast text shown for a null result.
         */
        private String msg = "";

        public AsynyaijnTask() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // The request is a flat list of numbered pairs: keyN names a parameter and valueN
            // carries its value. On these fresh keys accumulate acts like put.
            String requestTag = "user/recharge";
            JSONObject myJson = new JSONObject();
            JSONObject data = null;

            try {
                // session_id
                myJson.put("key1", "session_id");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());

                // paytype 支付类型 1 = 支付宝 2 = 微信 3 = 余额
                myJson.put("key2", "paytype");
                myJson.accumulate("value2", pay_state);

                // money
                myJson.put("key3", "money");
                myJson.accumulate("value3", sum);

                myJson.put("key4", "for_use");
                // for_use is always sent as 2.
                myJson.accumulate("value4", 2);

                //order_no[] 订单号
                for (int i = 0; i < oder_noList.size(); i++) {
                    myJson.put("key" + (i + 5), "order_no[]");
                    myJson.accumulate("value" + (i + 5), oder_noList.get(i));
                }

                data = HttpProxy.excuteRequest(requestTag, myJson, null);

            } catch (Exception e) {
                // A MyException's text is shown as is. Any other error shows the generic
                // no-network message.
                if (e instanceof MyException) { // 网络访问抛出的自定义异常
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            // A null result means the request threw, or excuteRequest returned null, in which case
            // msg is still empty.
            if (jsonObject == null) {
                toastMessage(msg);
            } else {
                // The session check reads "code" inside the nested "data" object. Any nonzero code
                // sends the user to login and finishes the activity. A reply without data, such as
                // an error reply, shows its info below.
                if (jsonObject.optJSONObject("data") == null || jsonObject.optJSONObject("data").optInt("code") == 0) {
                    if (jsonObject.optInt("status") == 1) {
                        // The returned log_id is saved in DcManager's order number slot.
                        // AsyPayState later sends it back as log_id.
                        DcManager.setOrder_no(jsonObject.optString("log_id"));
                        DcManager.setPay_position(3);
                        if (pay_state == 1) {
                            // For type 1, "str" is passed on as a string. For type 2 it is read as
                            // an object whose fields go to WeChatPay.
                            pay(jsonObject.optString("str"));
                        } else if (pay_state == 2) {
                            JSONObject wecha = jsonObject.optJSONObject("str");
                            WeChatPay(wecha.optString("prepayid"), wecha.optString("sign"), wecha.optString("noncestr"), wecha.optString("partnerid"),
                                    wecha.optString("appid"), wecha.optString("timestamp"));
                        } else {
                            // Every other type, including balance (3), lands here. The payment is
                            // already finished in this reply, so the list reloads at once.
                            pullToRefreshLayout.autoRefresh();
                            getdata();
                            toastMessage("余额支付成功");
                        }

                    } else {
                        toastMessage(jsonObject.optString("info"));
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent3 = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent3);
                    getActivity().finish();
                }
            }
        }
    }

    public class AsyPayState extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsyPayState() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Queries the status of the payment saved under log_id.
            String request = "user/query-pay-status";
            JSONObject json = new JSONObject();
            JSONObject data = null;
            try {
                json.put("key1", "session_id");
                json.put("key2", "log_id");

                json.accumulate("value1", LoginManager.getUser().getSession_id());
                json.accumulate("value2", DcManager.getOrder_no());

                data = HttpProxy.excuteRequest(request, json, null);

            } catch (Exception e) {
                // 网络访问抛出的自定义异常
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (jsonObject == null) {
                toastMessage(msg);
            } else {
                // Unlike the payment reply, this reply's code is read at the top level.
                if (jsonObject.optInt("code") == 0) {
//          0 = 充值失败 1 =成功 没有值 没有此单据
                    if (jsonObject.optInt("status") == 1) {
                        pullToRefreshLayout.autoRefresh();
                        getdata();
                        toastMessage("支付成功");
                    } else if (jsonObject.optInt("status") == 0) {
                        toastMessage("支付失败");
                    } else {
                        toastMessage("没有此单据");
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent3 = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent3);
                    getActivity().finish();
                }
            }
        }
    }

    /***
     * 页面数据
     */
    public class AsynOrderdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynOrderdata() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Always asks for order_list_status "0", one page at a time.
            String url = "mall-order/get-mall-order-list";
            JSONObject data = null;

            try {
                JSONObject myJson = new JSONObject();
                myJson.put("key1", "session_id");
                myJson.put("key2", "page");
                myJson.put("key3", "order_list_status");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                myJson.accumulate("value2", page);
                myJson.accumulate("value3", "0");

                data = HttpProxy.excuteRequest(url, myJson, false);
            } catch (Exception e) {
                // 网络访问抛出的自定义异常
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return data;
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Both spinners are stopped on every reply, including failures, whichever gesture
            // started the load.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (result == null) {
                toastMessage(msg);
            } else {
                if (result.optInt("status") == 1) {
                    // The page advances only on status 1, and before parsing. A reply that then
                    // fails to parse still moves to the next page while adding nothing.
                    page++;
                    try {
                        // getJSONArray throws when "list" is missing. The catch below then skips
                        // SetList, so no rows change on screen.
                        JSONArray array = result.getJSONArray("list");
                        for (int i1 = 0; i1 < array.length(); i1++) {
                            ConfirmOrderMode.ListBean.ProMsgBean shopMode = new ConfirmOrderMode.ListBean.ProMsgBean();
                            JSONObject obj1 = (JSONObject) array.get(i1);
                            shopMode.setStore_name(obj1.optString("store_name"));
                            shopMode.setOrder_status_msg(obj1.optString("order_status_msg"));
                            // The optDouble call further down sets the sum again and is the one
                            // kept, for example 12.5 instead of the 12 that optInt gives here.
                            shopMode.setSum(obj1.optInt("sum"));
                            shopMode.setOrder_no(obj1.optString("order_no"));
                            shopMode.setOrder_id(obj1.optInt("order_id"));
                            shopMode.setOrder_status(obj1.optInt("order_status"));
                            shopMode.setAddressee(obj1.optString("addressee"));
                            shopMode.setAddressee_phone(obj1.optString("addressee_phone"));
                            shopMode.setAddress(obj1.optString("address"));
                            shopMode.setSum(obj1.optDouble("sum"));
                            // "pro_msg" is required. If one order lacks it, the loop stops with
                            // the earlier orders of this page added to shopList but the adapter
                            // not notified.
                            JSONArray array2 = obj1.getJSONArray("pro_msg");
                            goodsList = new ArrayList<>();
                            for (int j = 0; j < array2.length(); j++) {

                                JSONObject obj2 = array2.optJSONObject(j);
                                ConfirmOrderMode.ListBean.ProMsgBean.ResBean goodsMode = new
                                        ConfirmOrderMode.ListBean.ProMsgBean.ResBean();
                                goodsMode.setColor(obj2.optString("pro_color"));
                                goodsMode.setTitle(obj2.optString("pro_title"));
                                goodsMode.setNum(obj2.optString("pro_num"));
                                goodsMode.setPrice(obj2.optDouble("pro_price"));
                                goodsMode.setPro_pic(obj2.optString("pro_pic"));
                                goodsMode.setPro_no(obj2.optString("pro_no"));
                                // Each goods entry copies the parent order's id (as text), status
                                // and sum.
                                goodsMode.setOrder_id(obj1.optString("order_id"));
                                goodsMode.setOrder_status(obj1.optInt("order_status"));
                                goodsMode.setSum(obj1.optDouble("sum"));
                                goodsList.add(goodsMode);
                            }
                            shopMode.setRes(goodsList);
                            shopList.add(shopMode);
                        }

                        // On the first load this creates the adapters, using the goodsList of the
                        // last parsed order. Later loads only notify the existing adapter.
                        SetList(shopList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /***
     * 取消订单
     */
    public class AsynCancel extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynCancel() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = "mall-order/cancel-order";
            JSONObject data = null;

            try {
                JSONObject myJson = new JSONObject();
                myJson.put("key1", "session_id");
                myJson.put("key2", "order_id");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                // Sends the order_id stored by the row click.
                myJson.accumulate("value2", order_id);

                data = HttpProxy.excuteRequest(url, myJson, false);
            } catch (Exception e) {
                // 网络访问抛出的自定义异常
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return data;
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
            } else {
                // On success the list is refreshed through pull-to-refresh, which reloads from
                // page 1.
                if (result.optInt("status") == 1) {
                    toastMessage("已取消订单");
                    pullToRefreshLayout.autoRefresh();
                    getdata();
                } else {
                    toastMessage("取消订单失败");
                }
            }
        }
    }
}
