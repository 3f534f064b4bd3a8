/*
 * Lists mall orders requested with order_list_status 2, page by page, and sends a confirm-receipt
 * request when an order row is tapped. The pull-to-refresh listener installed by getdata drives
 * loading: refresh empties shopList and restarts at page 1, loadMore asks for the current page,
 * and both run AsynOrderdata. A reply with status 1 is parsed into one ProMsgBean per order, each
 * holding its goods as ResBean items; these are appended to shopList and shown through SetList. A
 * tap stores that row's order id in order_id and runs AsynConfirm, and its success reinstalls the
 * listener and triggers another refresh. The two task fields are static, so every instance of this
 * fragment shares them.
 */
package com.mivono.charge.fragments.orderlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.adpters.MallOrderShopAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.fragments.BaseFragment;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.ConfirmOrderMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待收货
 */
public class ReceivingFragment extends BaseFragment {
    PullToRefreshLayout pullToRefreshLayout;
    RecyclerView listview;
    MallOrderShopAdapter adapter;
    List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList;
    /**
     * Static, so a refresh or loadMore in any instance of this fragment cancels the list request
     * held here, even one another instance started.
     */
    private static AsynOrderdata as1;
    /**
     * Replaced on each tap; an earlier confirm request is not cancelled.
     */
    private static AsynConfirm as2;
    /**
     * Every loaded order across all pages, in display order: refresh empties it and each page with
     * status 1 appends to it.
     */
    ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> shopList = new ArrayList<>();
    /**
     * Next page to request: reset to 1 by refresh and raised by one after each reply with status
     * 1. After a refresh loads page 1, a loadMore asks for page 2; a failed reply leaves it
     * unchanged, so the same page is asked for again.
     */
    private int page = 1;
    /**
     * Set once the views exist, so setUserVisibleHint, which can be called before onCreateView,
     * only touches pullToRefreshLayout after it has been found.
     */
    protected boolean isCreated = false;
    /**
     * Order id of the last tapped row, read by AsynConfirm when it runs in the background.
     */
    String order_id;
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
        isCreated = true;
        getdata();
        // Shows the refresh indicator and starts a refresh, handled by the listener getdata has
        // just installed.
        pullToRefreshLayout.autoRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only once the views exist; a page that becomes visible again is reloaded.
        if (isCreated&&isVisibleToUser) {
            pullToRefreshLayout.autoRefresh();
            getdata();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including right after onActivityCreated, so a first showing can
        // start more than one refresh; each one cancels the list request before it.
        pullToRefreshLayout.autoRefresh();
        getdata();
    }

    /**
     * Only installs the listener, replacing any earlier one, and starts nothing itself. Both
     * callbacks cancel any request still held in as1 before starting a new one.
     */
    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Empties the list and updates the adapter at once, so old orders vanish while
                // page 1 loads; on the first call this also creates the adapter.
                shopList.clear();
                SetList(shopList);
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                page = 1;

                as1 = new AsynOrderdata();
                as1.execute();
            }

            @Override
            public void loadMore() {
                // No page reset here, so the request asks for the page after the last successful
                // one.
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
     * Creates the adapter and a vertical layout on the first call and only notifies it afterwards;
     * every caller passes shopList. goodsList reaches the adapter only at creation, when it holds
     * the goods of the last order parsed so far, or null if no reply has been parsed yet.
     */
    private void SetList(final ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> list1) {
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
        // Set again on every call, replacing the previous listener.
        adapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Saved to the field because AsynConfirm reads order_id when it runs.
                order_id=String.valueOf(shopList.get(position).getOrder_id());
                as2=new AsynConfirm();
                as2.execute();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }
    public class AsynConfirm extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynConfirm() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String requestTag = "mall-order/confirm-receipt";
                // key1 names session_id, sent as value1, and key2 names order_id, sent as value2.
                // accumulate on a key not yet present stores the value as put would.
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.put("key2", "order_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.accumulate("value2", order_id);

                object = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException's own text is shown; any other failure, including one thrown while
                // building the body, gets the fixed no-network message. Either way null is
                // returned.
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

            // Null means the request failed and msg holds the reason. optInt reads a missing
            // status as 0, so only an explicit 1 counts as success; anything else shows the
            // failure toast.
            if (result == null) {
                toastMessage(msg);
            } else if (result.optInt("status") == 1) {
                toastMessage("已收货");
                // Reinstalls the listener and starts a refresh so the list is fetched again.
                getdata();
                pullToRefreshLayout.autoRefresh();
            }else {toastMessage("确认收货失败");}
        }
    }
    public class AsynOrderdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynOrderdata() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String requestTag = "mall-order/get-mall-order-list";
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.put("key2", "page");
                myJSON.put("key3", "order_list_status");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                // page is read when the task runs, so it is the value left by the last success or
                // reset.
                myJSON.accumulate("value2", page);
                myJSON.accumulate("value3", 2);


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
            // Both indicators are stopped whatever the outcome, since this one task serves both
            // refresh and loadMore.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (result == null) {
                toastMessage(msg);
            } else {
                int stats = result.optInt("status");
                if (stats == 1) {
                    // Raised before parsing, so a reply whose list fails to parse still moves on
                    // to the next page.
                    page++;
                    try {
                        // getJSONArray throws if list is missing or not an array, and the catch
                        // below then adds nothing and skips SetList. A JSONException from a later
                        // order leaves the orders already appended in shopList without SetList
                        // being called for them.
                        JSONArray array = result.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            ConfirmOrderMode.ListBean.ProMsgBean shopMode = new ConfirmOrderMode.ListBean.ProMsgBean();
                            JSONObject obj1 = (JSONObject) array.get(i);
                            shopMode.setOrder_status_msg(obj1.optString("order_status_msg"));
                            shopMode.setStore_name(obj1.optString("store_name"));
                            shopMode.setSum(obj1.optDouble("sum"));
                            shopMode.setOrder_id(obj1.optInt("order_id"));
                            shopMode.setOrder_status(obj1.optInt("order_status"));
                            shopMode.setRefund_status(obj1.optInt("refund_status"));
                            shopMode.setIs_comment(obj1.optInt("is_comment"));
                            shopMode.setAddressee(obj1.optString("addressee"));
                            shopMode.setAddressee_phone(obj1.optString("addressee_phone"));
                            shopMode.setAddress(obj1.optString("address"));

                            JSONArray array2 = obj1.getJSONArray("pro_msg");
                            // A new list per order, stored in that order by setRes; the field
                            // keeps the last order's list.
                            goodsList = new ArrayList<>();
                            for (int j = 0; j < array2.length(); j++) {
                                JSONObject obj2 = array2.optJSONObject(j);
                                ConfirmOrderMode.ListBean.ProMsgBean.ResBean goodsMode = new ConfirmOrderMode.ListBean.ProMsgBean.ResBean();
                                goodsMode.setColor(obj2.optString("pro_color"));
                                goodsMode.setTitle(obj2.optString("pro_title"));
                                goodsMode.setNum(obj2.optString("pro_num"));
                                goodsMode.setPrice(obj2.optDouble("pro_price"));
                                // pro_pic and the first is_comment read use throwing getters, so a
                                // goods item lacking either stops parsing of the whole page.
                                goodsMode.setPro_pic(obj2.getString("pro_pic"));
                                goodsMode.setPro_no(obj2.optString("pro_no"));
                                // Order-level values are copied into each goods item: the order id
                                // as a string, the order status and the sum.
                                goodsMode.setOrder_id(obj1.optString("order_id"));
                                goodsMode.setOrder_status(obj1.optInt("order_status"));
                                goodsMode.setIs_comment(obj2.getInt("is_comment"));
                                goodsMode.setRefund_status(obj2.optInt("refund_status"));
                                goodsMode.setIs_comment(obj2.optInt("is_comment"));
                                goodsMode.setSum(obj1.optDouble("sum"));
                                goodsList.add(goodsMode);
                            }
                            shopMode.setRes(goodsList);
                            shopList.add(shopMode);
                        }
                        // Called once per page, after every order on it has been added.
                        SetList(shopList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
