/*
 * Settings screen offering cache clearing, an about page, feedback, login/logout and Update.
 * onCreate shows the cache size text from GlideCacheUtil, and onResume relabels the login button
 * from LoginManager's state. Feedback and logout each require a login and run as background tasks
 * that post the session id to the server. A successful logout posts LoginEvent(false), which this
 * activity receives in getEvent to clear the local login and relabel the button. The activity
 * registers with EventBus in initViews and, after cancelling any running task, unregisters in
 * onDestroy.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivono.charge.ChargeApp;
import com.mivono.charge.R;
import com.mivono.charge.events.LoginEvent;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.ui.WebViewActivity;
import com.mivono.charge.utils.GlideCacheUtil;
import com.mivono.charge.utils.PressUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MeSet extends BaseActivity {

    @BindView(R.id.fankui)
    RelativeLayout fankui;
    @BindView(R.id.updatelay)
    RelativeLayout updatelay;
    @BindView(R.id.aboutuslay)
    RelativeLayout aboutuslay;
    @BindView(R.id.outlogin)
    Button outlogin;
    /**
     * Latest feedback task, kept so onDestroy can cancel it.
     */
    private yijianTask as;
    @BindView(R.id.clearlay)
    RelativeLayout clearlay;
    @BindView(R.id.cache)
    TextView cache;
    /**
     * Latest logout task, likewise cancelled in onDestroy.
     */
    private AsynoutLoginTask logoutTask;

    @Override
    public void initViews() {
        setContentView(R.layout.me_setting);
        // Pairs with the unregister in onDestroy; getEvent receives events only while the activity
        // is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle("设置");
        setPageBack(null);
        cache.setText(GlideCacheUtil.getInstance().getCacheSize(ChargeApp.context));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(LoginEvent message) {
        if (!message.isLoginnow()) {
            if (!message.isLoginnow()) {
                LoginManager.logout();
                outlogin.setText("登录");
            }
        }
    }

    @OnClick({R.id.outlogin, R.id.clearlay, R.id.updatelay, R.id.aboutuslay, R.id.fankui})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.clearlay:
                clearcachedialog();
                break;
            case R.id.updatelay:
                Update(true);
                break;
            case R.id.aboutuslay:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "site/about");
                intent.putExtra("title", "关于我们");
                startActivity(intent);
                break;
            case R.id.fankui:
                // Feedback sends a session id, so a logged-out user is taken to the login screen
                // instead of the dialog.
                if (!LoginManager.isLogin()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    showdialog();
                }
                break;
            case R.id.outlogin:
                if (!LoginManager.isLogin()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The logout task starts only when PressUtil.isFastClick() returns true, and
                    // each start replaces logoutTask with a new instance.
                    if (PressUtil.isFastClick()) {
                        logoutTask = new AsynoutLoginTask();
                        logoutTask.execute();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the label reflects a login completed in the login screen
        // opened from this page.
        if (!LoginManager.isLogin()) {
            outlogin.setText("登录");
        } else {
            outlogin.setText("退出登录");
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) lets a running background request be interrupted, and a cancelled AsyncTask
        // does not reach onPostExecute, so a closed screen shows no toast and starts no intent.
        if (as != null) {
            as.cancel(true);
            as = null;
        }

        if (logoutTask != null) {
            logoutTask.cancel(true);
            logoutTask = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showdialog() {
        // Input must be 4 to 50 characters, with line_color used outside that range. onInput
        // starts a yijianTask with the text, and the positive handler disables the positive button
        // when the text has 50 or more characters and enables it otherwise.
        new MaterialDialog.Builder(this)
                .title("意见反馈")
                .widgetColor(Color.GREEN)
                .inputRangeRes(4, 50, R.color.line_color)
                .input("输入意见或建议", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        as = new yijianTask(input.toString());
                        as.execute();
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (dialog.getInputEditText().length() >= 50) {
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                } else {
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                }
            }
        }).show();
    }

    private void clearcachedialog() {
        new MaterialDialog.Builder(this)
                .title("清除缓存")
                .negativeText("取消")
                .positiveText("确定")
                .content("清除应用中缓存的文件或图片")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The label is set to 0KB directly instead of measuring the cache again.
                        GlideCacheUtil.getInstance().clearImageAllCache(MeSet.this);
                        cache.setText("0KB");
                    }
                }).show();
    }


    /**
     * Extends AsyncTask directly rather than GCAsyncTask, and takes the feedback text through its
     * constructor instead of through execute parameters.
     */
    private class yijianTask extends AsyncTask<String, Void, JSONObject> {
        private String msg = "";
        private String yijian;

        public yijianTask(String s) {
            yijian = s;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;
            String requestTag = "site/feed-back";
            try {
                // Sends three numbered key/value pairs: the session id, the feedback text as
                // message and the user name as contact.
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.put("key2", "message");
                myJSON.accumulate("value2", yijian);
                myJSON.put("key3", "contact");
                myJSON.accumulate("value3", LoginManager.getUser().getUser_name());
                jsonObject = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(MeSet.this, msg, 500).show();
            } else {
                //处理正常逻辑
                if (result.optJSONObject("data").optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        toastMessage("提交成功");
                    } else {
                        toastMessage("提交失败");
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent = new Intent(MeSet.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    private class AsynoutLoginTask extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynoutLoginTask() {
            super(MeSet.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;
            String requestTag;
            requestTag = "user/logout";
            try {
                JSONObject MyJson = new JSONObject();
                MyJson.put("key1", "session_id");
                MyJson.accumulate("value1", LoginManager.getUser().getSession_id());
                jsonObject = HttpProxy.excuteRequest(requestTag, MyJson, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
            } else {
                // Unlike the feedback task, only code 2 counts as an expired account here. Code 0
                // is success and posts the logout event, and any other code shows a failure toast
                // without changing local state.
                JSONObject object = result.optJSONObject("data");
                if (object.optInt("code") == 0) {
                    toastMessage("退出账号成功");
                    EventBus.getDefault().post(new LoginEvent(false));
                } else if (object.optInt("code") == 2) {
                    toastMessage("账号已过期");
                    Intent intent = new Intent(MeSet.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    toastMessage("退出账号失败");
                }
            }
        }
    }
}
