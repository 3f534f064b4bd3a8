/*
 * Lists mall orders filtered with order_list_status 3, fetched a page at a time into a
 * pull-to-refresh RecyclerView. Lifecycle callbacks show the refresh indicator and install a
 * listener. Its refresh restarts from page 1 over an emptied shopList, and its loadMore continues
 * from the stored page; each starts an AsynOrderdata task. The task sends the session id, page and
 * filter from doInBackground. In onPostExecute it builds one ProMsgBean per returned order, with a
 * ResBean list for its pro_msg entries, appends them to shopList and calls SetList. shopList,
 * goodsList and page are shared by the listener, the task and SetList.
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

public class EvaluateFragment extends BaseFragment {

    /**
     * Starting a load cancels the task held here, so at most one list request runs at a time.
     */
    private AsynOrderdata as1;
    /**
     * Replaced whenever SetList finds the RecyclerView without an adapter; otherwise it is reused
     * and only notified.
     */
    MallOrderShopAdapter adapter;
    PullToRefreshLayout pullToRefreshLayout;
    RecyclerView listview;
    /**
     * Every order row currently shown. Refresh clears it, and each response with status 1 appends
     * its orders, so loadMore pages accumulate here.
     */
    ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> shopList = new ArrayList<>();
    /**
     * Holds the items of the order parsed most recently. It is null until a response contains at
     * least one order.
     */
    List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList;
    /**
     * Page sent in the next request. It starts at 1, is set back to 1 by refresh and goes up by
     * one per response with status 1; two successful loads leave it at 3.
     */
    private int page = 1;

    /**
     * Becomes true in onActivityCreated, after onCreateView has found the views. It guards
     * setUserVisibleHint, which may run before pullToRefreshLayout is assigned.
     */
    protected boolean isCreated = false;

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
        // The activity-created, visible and resume paths each show the refresh indicator and
        // reinstall the listener through getdata.
        pullToRefreshLayout.autoRefresh();
        getdata();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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


    private void getdata() {
        // A new anonymous listener is installed on every call. Both of its methods cancel any
        // running task before starting one, so only the newest request is kept.
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Clearing and notifying first removes old rows right away. Page 1 results are
                // then appended into this same emptied list.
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
                // The stored page is used unchanged. After a failed or non-1 response it repeats
                // the same page number.
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new AsynOrderdata();
                as1.execute();
            }
        });
    }

    private void SetList(ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> order_listmodes) {
        // The check is on the RecyclerView itself, so a newly inflated view with no adapter gets a
        // fresh one even when the field is already set.
        if (listview.getAdapter() == null) {
            // order_listmodes is handed over only here, once per view, and later calls just
            // notify, so shopList must be changed in place, never replaced. goodsList may still be
            // null on the first call, because refresh calls this before any response.
            adapter = new MallOrderShopAdapter(getActivity(), order_listmodes, goodsList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                /* 设置布局管理器 */
            listview.setLayoutManager(layoutManager);
            /* 设置为垂直布局，这也是默认的 */
            /* 设置Adapter */
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public class AsynOrderdata extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";

        public AsynOrderdata() {

            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            String requestTag = "mall-order/get-mall-order-list";
            JSONObject result = null;
            try {
                JSONObject jsonPrama = new JSONObject();
                jsonPrama.put("key1", "session_id");//登录的session
                jsonPrama.put("key2", "page");//页数
                jsonPrama.put("key3", "order_list_status");//筛选条件 1代发货；3待评价
                // Each valueN is new, so accumulate behaves like put here. The request carries the
                // session id, the page read now and filter 3 beside the key1 to key3 names.
                jsonPrama.accumulate("value1", LoginManager.getUser().getSession_id());
                jsonPrama.accumulate("value2", page);
                // This filter value is what separates this list's request from DropshipFragment's,
                // which sends 1.
                jsonPrama.accumulate("value3", 3);
                result = HttpProxy.excuteRequest(requestTag, jsonPrama, false);
            } catch (Exception e) {
                // result stays null on any exception, so onPostExecute shows msg. That is the
                // exception's text for MyException, or the fixed no-network message for anything
                // else.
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
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Either indicator may be active, depending on whether refresh or loadMore started
            // this task, so both are stopped.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (jsonObject == null) {
                toastMessage(msg);
            } else {
                // A missing status reads as 0 through optInt. Only status 1 proceeds; any other
                // value ends here silently with page unchanged.
                int status = jsonObject.optInt("status");
                if (status == 1) {
                    // Incremented before the list is read, so a parse failure below still moves
                    // the next loadMore one page on.
                    page = page + 1;

                    JSONArray array = null;
                    try {
                        // getJSONArray throws if list is absent or not an array, and control jumps
                        // to the catch with nothing appended.
                        array = jsonObject.getJSONArray("list");
                        for (int j = 0; j < array.length(); j++) {
                            ConfirmOrderMode.ListBean.ProMsgBean news = new ConfirmOrderMode.ListBean.ProMsgBean();
                            JSONObject job = (JSONObject) array.get(j);
                            news.setStore_name(job.optString("store_name"));
                            news.setSum(job.optDouble("sum"));
                            news.setOrder_id(job.optInt("order_id"));
                            news.setOrder_status(job.optInt("order_status"));
                            news.setOrder_status_msg(job.optString("order_status_msg"));
                            news.setAddressee(job.optString("addressee"));
                            news.setAddressee_phone(job.optString("addressee_phone"));
                            news.setAddress(job.optString("address"));

                            // An order without pro_msg throws here. Orders earlier in the array
                            // are already in shopList, and later ones are skipped.
                            JSONArray array1 = job.getJSONArray("pro_msg");
                            goodsList = new ArrayList<>();
                            for (int x1 = 0; x1 < array1.length(); x1++) {
                                JSONObject goods = array1.optJSONObject(x1);
                                ConfirmOrderMode.ListBean.ProMsgBean.ResBean resBean = new ConfirmOrderMode.ListBean.ProMsgBean.ResBean();
                                resBean.setColor(goods.optString("pro_color"));
                                resBean.setTitle(goods.optString("pro_title"));
                                resBean.setNum(goods.optString("pro_num"));
                                resBean.setPrice(goods.optDouble("pro_price"));
                                resBean.setPro_pic(goods.optString("pro_pic"));
                                resBean.setPro_no(goods.optString("pro_no"));
                                // Each item gets the order's id as a string, plus the order's
                                // status and, further down, its sum, so item rows can show order
                                // data directly.
                                resBean.setOrder_id(job.optString("order_id"));
                                resBean.setOrder_status(job.optInt("order_status"));

                                resBean.setRefund_status(goods.optInt("refund_status"));
                                // Written once per item, so the order ends with the last item's
                                // refund status. Items with 1 then 0 leave 0.
                                news.setRefund_status(goods.optInt("refund_status"));

                                resBean.setSum(job.optDouble("sum"));
                                goodsList.add(resBean);
                            }
                            news.setRes(goodsList);

                            shopList.add(news);
                        }
                        // Appended orders become visible through this single notify.
                        SetList(shopList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
