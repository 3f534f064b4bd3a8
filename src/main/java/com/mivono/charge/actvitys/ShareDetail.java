/*
 * Lists the user's invitations page by page, with pull-to-refresh and load-more. Both gestures go
 * through the listener set in getdata, which cancels any running Asyninvestdata and starts a new
 * one; refresh also clears the list and resets page to 1. The task posts the session id and page
 * to user/get-invite-list. On a good reply it appends one ShareDetailMode per entry to list and
 * advances page. SetList keeps the ListView adapter in step with list.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.adpters.ShareDetailAdpter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.ShareDetailMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareDetail extends BaseActivity {
    private ArrayList<ShareDetailMode> list = new ArrayList<>();
    private Asyninvestdata as;
    private ShareDetailAdpter sadpter;

    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.num)
    TextView num;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    private int page = 1;

    @Override
    public void initViews() {
        setContentView(R.layout.invest_detail);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle("邀请明细");
        setPageBack(null);
        // No request is made here; the first page comes from the listener's refresh callback, so
        // the listener is installed before autoRefresh.
        getdata();
        pullToRefreshLayout.autoRefresh();
    }

    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Pushing the emptied list to the adapter drops the old rows at once, and page
                // goes back to 1 so the new task fetches the first page.
                list.clear();
                SetList(list);
                if (as != null) {
                    as.cancel(true);
                    as = null;
                }
                page = 1;
                as = new Asyninvestdata();
                as.execute();
            }

            @Override
            public void loadMore() {
                // Only one task runs at a time, so a new load-more cancels the previous one. page
                // is not changed here; it moved on when the last page arrived.
                if (as != null) {
                    as.cancel(true);
                    as = null;
                }
                as = new Asyninvestdata();
                as.execute();
            }
        });
    }


    /**
     * The adapter is built once with the list field and every later call only notifies it, so all
     * changes must go through that same list object rather than a new one.
     */
    private void SetList(ArrayList list) {
        if (sadpter == null) {
            sadpter = new ShareDetailAdpter(list, this);
            listview.setAdapter(sadpter);
        } else {
            sadpter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        super.onDestroy();
    }


    public class Asyninvestdata extends GCAsyncTask<String, Void, JSONObject> {
        public Asyninvestdata() {
            super(ShareDetail.this, null);
        }

        private String msg = "";

        @Override
        protected JSONObject doInBackground(String... str) {
            String requestTag = "user/get-invite-list";
            JSONObject myJson = new JSONObject();
            JSONObject o = null;
            try {
                myJson.put("key1", "session_id");
                myJson.put("key2", "page");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                // page is read when the task runs, so it holds the value left by the last
                // successful load, or 1 after a refresh.
                myJson.accumulate("value2", page);
                o = HttpProxy.excuteRequest(requestTag, myJson, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else
                    msg = "暂无网络，请检测网络连接";
                e.printStackTrace();
            }
            return o;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Both indicators are stopped because the task does not record whether a refresh or a
            // load-more started it.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            System.out.println(result + "ccccc");
            if (result == null) {
                toastMessage(msg);
            } else {
                // Here code is read at the top level of the reply. A non-zero value counts as an
                // expired session and sends the user to login.
                if (result.optInt("code")==0) {
                    num.setText("共计邀请成功" + result.optInt("count") + "人");
                    if (result.optInt("status") == 1) {
                        // page advances only on status 1, so after a failed or empty reply the
                        // next load-more asks for the same page again. Example: once page 1 loads,
                        // page is 2 and the next load-more requests page 2.
                        page++;
                        JSONArray array = result.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            ShareDetailMode model = new ShareDetailMode();
                            model.setMobile(object.optString("mobile"));
                            model.setMessage("您获得" + object.optString("message"));
                            model.setTime(object.optString("addtime"));
                            model.setImgurl(object.optString("head_image"));
                            // type 1 gets the VIP label and every other value the registration
                            // label.
                            if (object.optInt("type") == 1) {
                                model.setType("成为VIP会员");
                            } else {
                                model.setType("注册成功");
                            }
                            list.add(model);
                        }
                        SetList(list);
                    } else {
                        toastMessage("暂无数据");
                    }
                }else {
                    toastMessage("账号已过期");
                    startActivity(new Intent(ShareDetail.this,LoginActivity.class));
                    finish();
                }
            }
        }
    }

}
