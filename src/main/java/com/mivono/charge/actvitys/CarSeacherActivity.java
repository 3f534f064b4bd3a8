/*
 * Searches cars by keyword and shows the results in a two-column grid with pull-to-refresh and
 * load-more paging. The keyboard's search action or the search button stores the keyword and
 * triggers autoRefresh. A refresh clears the list, resets page to 1 and starts Asynstationdata,
 * while loadMore starts another task for the current page. The task posts the keyword and page to
 * "auto-car/search-car"; on success it appends the items to list and advances page. Tapping an
 * item opens CarDetailActivity with that item, and the running task is kept in a static field so a
 * new request or onDestroy cancels it.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.adpters.CarStoreAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.mode.CarStoreMode;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.PressUtil;
import com.mivono.charge.widgets.MClearEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarSeacherActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    @BindView(R.id.listview)
    RecyclerView listview;
    @BindView(R.id.seacher)
    MClearEditText seacher;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Set only by the search actions, so it stays null until the first search.
     */
    private String keyword;
    private int flag;
    /**
     * The next page to request: reset to 1 by refresh and advanced only after a successful reply,
     * so a failed loadMore asks for the same page again.
     */
    private int page = 1;
    /**
     * The single result list: cleared on refresh, appended by each successful task, and indexed by
     * onItemClick.
     */
    private ArrayList<CarStoreMode> list = new ArrayList<>();
    private CarStoreAdapter sadpter;
    /**
     * Static, so any earlier search task can be cancelled before a new one starts and in
     * onDestroy.
     */
    private static Asynstationdata as1;

    @Override
    public void initViews() {
        setContentView(R.layout.car_seacher);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only installs the refresh listener; no request is sent until a search triggers a
        // refresh.
        getdata();
        seacher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当按了搜索之后关闭软键盘
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = seacher.getText().toString().trim();
                    // An empty keyword only shows a toast, and the keyboard stays open; returning
                    // true consumes the search action either way.
                    if (keyword.equals("")) {
                        toastMessage("请输入关键字!");
                    } else {
                        PressUtil.hideSoftKeyboard(CarSeacherActivity.this);
                        pullToRefreshLayout.autoRefresh();
                    }
                    return true;
                }
                return false;
            }
        });
    }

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
                    PressUtil.hideSoftKeyboard(CarSeacherActivity.this);
                    pullToRefreshLayout.autoRefresh();
                }
                break;
        }
    }

    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Clearing and notifying before the request makes old results vanish at once
                // rather than when the reply comes.
                CarSeacherActivity.this.list.clear();
                SetList(list);
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                // page is reset before the task starts because the task reads the field when it
                // runs, not when it is built.
                page = 1;
                as1 = new Asynstationdata(keyword);
                as1.execute();
            }

            @Override
            public void loadMore() {
                // page is left as it is, which the last successful reply has already advanced.
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new Asynstationdata(keyword);
                as1.execute();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CarDetailActivity.class);
        // position indexes list directly; the id, the pro_no and the whole item, passed as
        // Serializable, all go to the detail screen.
        intent.putExtra("car_id", list.get(position).getId());
        intent.putExtra("pro_no", list.get(position).getPro_no());
        Bundle bundle = new Bundle();
        bundle.putSerializable("car_detail", list.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void SetList(ArrayList list) {
        if (sadpter == null) {
            sadpter = new CarStoreAdapter(list, this);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // The vertical orientation gives a two-column grid that scrolls down.
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            listview.setLayoutManager(gridLayoutManager);
            // Nested scrolling is switched off for the grid.
            listview.setNestedScrollingEnabled(false);
            listview.setAdapter(sadpter);
            sadpter.notifyDataSetChanged();
            sadpter.setOnItemClickLitener(new OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Adapter taps are routed into the AdapterView-style handler, with null as the
                    // parent and position also used as the id.
                    CarSeacherActivity.this.onItemClick(null, view, position, position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });
        } else {
            // The adapter and layout manager are built only once; later calls just refresh the
            // display of list.
            sadpter.notifyDataSetChanged();
        }
    }

    public class Asynstationdata extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";
        private String key = "";

        public Asynstationdata(String key) {
            super(CarSeacherActivity.this, null);
            this.key = key;
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            String requestTag = "auto-car/search-car";
            JSONObject json = null;
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "key_word");
                myJSON.put("key2", "page");
                myJSON.accumulate("value1", key);
                // page is read from the activity at run time, so a refresh sends 1 and a later
                // loadMore sends whatever the last success left.
                myJSON.accumulate("value2", page);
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
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Both indicators are stopped, since the same task serves both refresh and load-more.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (result == null) {
                toastMessage(msg);
            } else {
                int status = result.optInt("status");
                if (status == 1) {
                    // For example, a first refresh sends page 1, succeeds and sets page to 2, so
                    // the next loadMore asks for page 2.
                    page++;
                    JSONArray array = result.optJSONArray("list");
                    // Each element becomes a CarStoreMode appended after the existing items, so
                    // load-more adds to the grid rather than replacing it.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        CarStoreMode s = new CarStoreMode();
                        s.setSmall_pic(json.optString("small_pic"));
                        s.setTitle(json.optString("title"));
                        s.setId(json.optInt("id"));
                        s.setPro_no(json.optString("pro_no"));
                        s.setPrice(json.optString("price"));
                        list.add(s);
                    }
                    SetList(list);
                } else {
                    // Any status other than 1 shows the no-results toast but keeps the items
                    // already loaded and leaves page unchanged.
                    toastMessage("未搜索到相关信息");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a late reply from updating the views of this destroyed activity.
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        super.onDestroy();
    }
}
