/*
 * Lists the user's delivery addresses and lets the user add, edit, delete or pick one. getdata
 * installs a pull-to-refresh listener; its refresh and loadMore callbacks both clear the list and
 * start an Asynewsdata task. That task posts the session id, rebuilds the AddressMode list and
 * feeds it to the RecyclerView through SetList. The isMe extra decides what a row tap does: 1
 * opens the editor, and any other value returns the chosen address to the caller. A delete tap
 * stores the row id in address_id and starts AsynDel, which triggers a fresh load when it
 * succeeds.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.adpters.AddressAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.adpters.OnItemClickLitener1;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.AddressMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HarvestAddressActivity extends BaseActivity {

    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    @BindView(R.id.rv_address)
    RecyclerView listview;
    /**
     * The adapter holds this same instance, so tasks and refresh callbacks change it in place and
     * then notify the adapter.
     */
    ArrayList<AddressMode> list = new ArrayList<>();
    AddressAdapter adapter;
    /**
     * These fields are static, so they are shared by every instance of this screen. A task started
     * from one instance can be cancelled from another.
     */
    private static Asynewsdata as1;
    private static AsynDel as2;
    int isMe;//1 表示点击条目进入修改地址，其他值表示选中地址后返回
    /**
     * Id of the row whose delete button was tapped last. AsynDel copies it when the task is
     * constructed.
     */
    int address_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("收货地址");
        setskip("新增", false);
        // Gives -1 when the caller sends no isMe extra, and -1 is treated as pick mode.
        isMe = getIntent().getIntExtra("isMe", -1);
        getdata();
        pullToRefreshLayout.autoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here brings in addresses that were added or edited in AddAddressActivity when
        // the user comes back to this screen.
        getdata();
        pullToRefreshLayout.autoRefresh();
    }

    private void getdata() {
        // Both callbacks empty the list, cancel any pending load and start a new one. There is no
        // paging, so loadMore reloads the whole list.
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                list.clear();
                SetList(list);
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new Asynewsdata();
                as1.execute();
            }

            @Override
            public void loadMore() {
                list.clear();
                SetList(list);
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new Asynewsdata();
                as1.execute();

            }
        });


    }

    @OnClick(R.id.page_skip_button)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.page_skip_button://新增
                // Opens AddAddressActivity in add mode, passing isMe 1.
                Intent intent = new Intent(this, AddAddressActivity.class);
                intent.putExtra("title", "新增地址");
                intent.putExtra("isMe", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_harvest_address);
    }

    /**
     * Creates the adapter and layout manager only on the first call. Later calls only notify the
     * adapter, and both click listeners are registered again each time.
     */
    private void SetList(ArrayList<AddressMode> list) {
        if (adapter == null) {
            adapter = new AddressAdapter(list, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HarvestAddressActivity.this);// 创建布局管理器
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listview.setLayoutManager(linearLayoutManager);
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        adapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Edit mode passes only the address id. Pick mode writes the id, addressee, phone
                // and address into the Intent that started this screen, returns it with RESULT_OK
                // and finishes.
                if (isMe == 1) {
                    Intent intent = new Intent(HarvestAddressActivity.this, AddAddressActivity.class);
                    intent.putExtra("title", "修改地址");
                    intent.putExtra("address_id", list.get(position).getId());
                    startActivity(intent);
                } else {

                    Intent intent = getIntent();
                    intent.putExtra("address_id", list.get(position).getId());//地址Id
                    intent.putExtra("addressee", list.get(position).getAddressee());//收件人
                    intent.putExtra("phone", list.get(position).getPhone());//电话
                    intent.putExtra("address", list.get(position).getAddress());//地址
                    setResult(RESULT_OK, intent);
                    finish();
                }


            }


            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // The second listener handles delete. address_id is stored in a field that AsynDel takes
        // when it is made.
        adapter.setOnItemClickLitener1(new OnItemClickLitener1() {
            @Override
            public void onItemClick(View view, int position) {
                //删除
                address_id = list.get(position).getId();
                as2 = new AsynDel();
                as2.execute();

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }

    public class Asynewsdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asynewsdata() {
            super(HarvestAddressActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag = "mall-order/get-address-list";
            JSONObject object = null;
            try {
                // The request body uses key/value pairs: key1 names the parameter "session_id" and
                // value1 holds the session id of the logged-in user. accumulate on a key not yet
                // present acts like put.
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                object = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                    Log.e("eee", msg.toString());
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Both finish calls are made because this one task serves both the refresh and the
            // load-more gestures.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (result == null) {
                toastMessage(msg);
            } else {
                if (result.optInt("status") == 1) {
                    JSONArray dataList = result.optJSONArray("list");
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject d = dataList.optJSONObject(i);
                        AddressMode m = new AddressMode();
                        m.setAddressee(d.optString("addressee"));//收货人姓名
                        // Region and address are joined without a separator, so region "A" and
                        // address "B" become "AB".
                        m.setAddress(d.optString("region") + d.optString("address"));//详细地址
                        m.setPhone(d.optString("phone"));//手机号
                        m.setIs_default(d.optString("is_default"));
                        m.setId(d.optInt("id"));
                        list.add(m);
                    }
                    SetList(list);
                }

            }


        }


    }

    public class AsynDel extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";
        /**
         * Captured when the task is created, so a later tap that changes the outer field does not
         * change which address this task deletes.
         */
        private int address_id = HarvestAddressActivity.this.address_id;

        public AsynDel() {
            super(HarvestAddressActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag = "mall-order/del-address";
            JSONObject object = null;
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                // The second pair, key2 and value2, carries the id of the address to delete.
                myJSON.put("key2", "address_id");
                myJSON.accumulate("value2", address_id);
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
            if (result == null) {
                toastMessage(msg);
            } else {
                if (result.optInt("status") == 1) {
                    toastMessage("删除成功");
                    // On success, installing the listener again and calling autoRefresh reload the
                    // list from the server.
                    getdata();
                    pullToRefreshLayout.autoRefresh();
                    // If the deleted row was the only one, the list is emptied at once so the row
                    // disappears without waiting for the reload.
                    if (list.size() == 1) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // When the status is not 1, the server's "info" text is shown.
                    toastMessage(result.optString("info"));
                }

            }


        }


    }
}
