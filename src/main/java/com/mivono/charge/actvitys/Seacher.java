/*
 * Searches charging stations by keyword, page by page. The keyboard's search action or the search
 * button stores the keyword, hides the keyboard and calls autoRefresh on the pull-to-refresh
 * layout. Its refresh callback clears the list, resets page to 1 and starts an Asynstationdata
 * task, and loadMore starts another task for the current page. Each task posts location, page and
 * keyword, and on success appends the stations to the shared list, advances page and refreshes the
 * adapter. Tapping a result opens StationDetail for it and closes this screen.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.ChargeApp;
import com.mivono.charge.R;
import com.mivono.charge.adpters.StationListAdpter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.mode.StationMode;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.PressUtil;
import com.mivono.charge.widgets.MClearEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Seacher extends BaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.seacher)
    MClearEditText seacher;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Next page to request: reset to 1 on refresh and advanced only after a successful reply, so a
     * failed load-more retries the same page; refresh asks for page 1 and leaves 2, then load-more
     * asks for 2 and leaves 3.
     */
    private int page = 1;
    private StationListAdpter sadpter;
    /**
     * The one list the adapter is built on; it is cleared and appended to in place and never
     * replaced, which is why SetList only needs notifyDataSetChanged after the first call.
     */
    private ArrayList<StationMode> list = new ArrayList<>();
    private String keyword;

    @Override
    public void initViews() {
        setContentView(R.layout.seacher);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listview.setOnItemClickListener(this);
        // getdata only installs the refresh listener; requests start from its callbacks.
        getdata();
        seacher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is consumed; an empty keyword still consumes it but just
                // shows a prompt.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = seacher.getText().toString().trim();
                    if (keyword.equals("")) {
                        toastMessage("请输入关键字!");
                    } else {
                        PressUtil.hideSoftKeyboard(Seacher.this);
                        // autoRefresh goes through the layout's refresh callback, so searching and
                        // pull-to-refresh share one path.
                        pullToRefreshLayout.autoRefresh();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    private int flag;

    @OnClick({R.id.btn_back, R.id.btn_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                keyword = seacher.getText().toString().trim();
                if (keyword.equals("")) {
                    toastMessage("请输入关键字!");
                } else {
                    PressUtil.hideSoftKeyboard(this);
                    pullToRefreshLayout.autoRefresh();
                }
                break;
        }
    }

    private void getdata() {

        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

                // 这里写刷新的任务
                list.clear();
                SetList(list);
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }

                page = 1;
                as1 = new Asynstationdata(keyword);
                as1.execute();

            }

            @Override
            public void loadMore() {
                // 这里写加载更多的任务
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                // keyword is read again, so load-more continues the last submitted search.
                as1 = new Asynstationdata(keyword);
                as1.execute();//刷新数据加载

            }
        });

    }

    /**
     * msg holds error text set in the background and read in onPostExecute, where the parameter of
     * the same name shadows it.
     */
    public class Asynstationdata extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";
        private String key = "";

        public Asynstationdata(String key) {
            super(Seacher.this, null);
            this.key = key;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject s = null;
            String requestTag = "station/search-station";
            try {
                // The body pairs names and values under numbered keys: key1 to key4 name lat, lon,
                // page and name, and value1 to value4 carry the location, page and keyword in that
                // order.
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "lat");
                myJSON.put("key2", "lon");
                myJSON.put("key3", "page");
                myJSON.put("key4", "name");


                // accumulate on a key not yet present stores the value as put would.
                myJSON.accumulate("value1", ChargeApp.getLat());
                myJSON.accumulate("value2", ChargeApp.getLang());
                // page is read from the activity when the task runs, not when it is created.
                myJSON.accumulate("value3", page);
                myJSON.accumulate("value4", key);

                s = HttpProxy.excuteRequest(requestTag, myJSON, false);

            } catch (Exception e) {

                // A MyException keeps its own text for the toast; any other failure gets the
                // generic network message.
                if (e instanceof MyException) {
                    msg = e.toString();

                } else {
                    msg = "暂无网络，请检测网络连接";
                }

                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(JSONObject msg) {
            super.onPostExecute(msg);
            // Both indicators are stopped because the same task serves refresh and load-more.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (msg == null) {
                toastMessage(this.msg);
            } else {
                // Results are appended after whatever the list already holds, so load-more extends
                // the earlier pages rather than replacing them.
                if (msg.optInt("status") == 1) {
                    page += 1;
                    JSONArray jsonArray = msg.optJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        StationMode model1 = new StationMode();
                        model1.setId(jsonObject.optInt("id"));
                        model1.setName(jsonObject.optString("name"));
                        model1.setDistance(jsonObject.optDouble("distance"));
                        model1.setImage(jsonObject.optString("image"));
                        model1.setPrice(jsonObject.optString("price"));
                        model1.setAddress(jsonObject.optString("address"));
                        model1.setLat(jsonObject.optDouble("latitude"));
                        model1.setLng(jsonObject.optDouble("longitude"));
                        list.add(model1);

                    }
                    SetList(list);

                } else {
                    toastMessage("未搜索到相关信息");
                }
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(Seacher.this, StationDetail.class);
        intent.putExtra("id", list.get(i).getId());
        intent.putExtra("lat", list.get(i).getLat());
        intent.putExtra("lng", list.get(i).getLng());
        startActivity(intent);
        finish();
    }

    /**
     * The first call creates the adapter over the given list; later calls only notify it, so a
     * different list passed later would not change what is shown.
     */
    private void SetList(ArrayList list) {
        if (sadpter == null) {
            sadpter = new StationListAdpter(list, this);
            listview.setAdapter(sadpter);
        } else {
            sadpter.notifyDataSetChanged();
        }
    }

    private static Asynstationdata as1;

    @Override
    protected void onDestroy() {
        // as1 is static, so it is cancelled and cleared here when the screen is destroyed.
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        super.onDestroy();
    }

}
