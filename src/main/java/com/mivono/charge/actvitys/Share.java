/*
 * Shows the user's invite code and lets them share an invite through a bottom dialog of four
 * targets. onCreate starts Asynsharedata, which posts the session id to user/get-invite-code. On
 * success it fills the invite code label and the download url, then calls initdata, which builds
 * the ShareModel and the SharePopupWindow that each dialog item calls. Until then the label is
 * empty and showShare only shows a loading toast. Share results reach the PlatformActionListener
 * methods, which pass them through ShareSDK's UIHandler to handleMessage for the toasts.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivono.charge.R;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.ShareModel;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.widgets.BottomDialogBuilder;

import java.util.HashMap;

import org.json.JSONObject;

public class Share extends BaseActivity implements PlatformActionListener, Handler.Callback {
    private String yaoqing_text = "";
    private TextView yaoqing;
    private IWXAPI api;
    private String imageurl = "";
    private String title = "雅兔充电站";
    private String url = "";
    private ShareModel model;
    private String code;
    /**
     * Static, so it holds the task started by the latest Share instance; onDestroy cancels it and
     * clears the field.
     */
    private static Asynsharedata as;

    @BindView(R.id.invite_code)
    TextView inviteCode;
    /**
     * Null until initdata runs. The dialog listener in showShare dereferences it, and showShare's
     * empty-label check keeps the dialog from opening before then.
     */
    private SharePopupWindow share;

    @Override
    public void initViews() {
        setContentView(R.layout.share);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("邀请好友");
        setskip("明细", false);
        as = new Asynsharedata();
        as.execute();
        // initdata puts this text in front of the invite code, so it must be set before the task's
        // result reaches initdata.
        yaoqing_text = "注册雅兔充电站APP,抢300元红包!";
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Any exception from ShareSDK initialisation is swallowed, so the screen still opens.
        try {
            //分享模块
            ShareSDK.initSDK(this);
        } catch (Exception e) {

        }

    }


    @Override
    public void onCancel(Platform platform, int i) {
        // what 0 matches neither branch in handleMessage, so the cancel toast is shown here
        // directly instead.
        Message msg = new Message();
        msg.what = 0;

        UIHandler.sendMessage(msg, this);
        toastMessage("取消分享");
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        Message msg = new Message();
        // arg2 carries the action code and obj the platform, though handleMessage reads only what.
        msg.what = 2;
        msg.arg2 = arg1;
        msg.obj = arg0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * what == 1 comes from onError and what == 2 from onComplete. Cancel messages pass through
     * without effect.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            Toast.makeText(this, "分享失败", 1000).show();
        } else if (msg.what == 2) {
            Toast.makeText(this, "分享成功", 1000).show();
        }
        return false;
    }

    private void showShare() {

        // The label stays empty until the invite code request succeeds, and share is built in the
        // same step, so this guard keeps share from being used while it is still null.
        if (inviteCode.getText().toString().equals("")) {
            toastMessage("加载中...");
            return;
        }

        // One listener serves all four items; each layout id picks the platform method on the
        // popup built by initdata.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.lay1:
                        share.wechat();
                        break;
                    case R.id.lay2:
                        share.qq();
                        break;
                    case R.id.lay3:
                        share.WechatMoments();
                        break;
                    case R.id.lay4:
                        share.qzone();
                        break;
                }
            }
        };
        new BottomDialogBuilder(this).setLayoutId(R.layout.share_layout).setOnClickListener(R.id.lay1, click).setOnClickListener(R.id.lay2, click).setOnClickListener(R.id.lay3, click).setOnClickListener(R.id.lay4, click).show();
    }

    private void initdata() {
        model = new ShareModel();
        model.setImageUrl("http://charging.example/logo.png");
        // code already carries the invite-code prefix. For invite_code ABC, the text becomes the
        // invite sentence followed by that prefix and ABC.
        model.setText(yaoqing_text + code);
        model.setTitle(title);
        model.setUrl(url);
        //创建popupwindow
        share = new SharePopupWindow(this, api);
        share.initShareParams(model);
        // This activity receives the results for every platform through onComplete, onError and
        // onCancel.
        share.setPlatformActionListener(this);

    }


    @OnClick({R.id.page_skip_button, R.id.share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.page_skip_button:
                startActivity(new Intent(Share.this, ShareDetail.class));
                break;
            case R.id.share:
                showShare();
                break;
        }
    }

    public class Asynsharedata extends GCAsyncTask<String, Void, JSONObject> {
        public Asynsharedata() {
            super(Share.this, null);
        }

        private String msg = "";

        @Override
        protected JSONObject doInBackground(String... str) {
            String requestTag = "user/get-invite-code";
            JSONObject myJson = new JSONObject();
            JSONObject o = null;
            try {
                // The request body pairs key1 with value1; accumulate on a key not yet present
                // stores the value as put would.
                myJson.put("key1", "session_id");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                o = HttpProxy.excuteRequest(requestTag, myJson, false);
            } catch (Exception e) {
                // MyException text is shown as it is, and any other failure is reported as a
                // network problem. Either way o stays null, so onPostExecute toasts msg.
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
            if (result == null) {
                toastMessage(msg);
            } else {
                // code is read from the nested data object, while status, invite_code and
                // download_url come from the top level. A non-zero data code counts as an expired
                // session: the user is sent to login and this screen closes. With code 0 but a
                // status other than 1 nothing changes and the label stays empty.
                JSONObject data = result.optJSONObject("data");
                if (data.optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        code = result.optString("invite_code");
                        // The prefixed text is shown in the label and is later appended to the
                        // share text by initdata.
                        code = "我的邀请码:" + code;
                        inviteCode.setText(code);
                        url = result.optString("download_url");
                        initdata();
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent = new Intent(Share.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Clearing the static field drops the reference that the inner task keeps to this
        // activity.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        super.onDestroy();
    }
}
