/*
 * Loads and shows the user's balance. Each onResume starts an AsynMoney task, which sends the
 * session id to user/get-user-info and writes the returned money into the money view. Only one
 * task is live at a time, because onResume and onDestroy cancel the previous one. An expired
 * session sends the user to LoginActivity and closes this screen.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.ui.GCAsyncTask;

import org.json.JSONObject;

/**
 * Wallet screen: the balance from user/get-user-info and a button to WalletCharge. Its views are
 * bound by the checked-in MyWallet_ViewBinding, so this class carries no ButterKnife annotations.
 */
public class MyWallet extends BaseActivity {

    TextView money;
    Button chargemoney;

    private AsynMoney as;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("我的钱包");
    }

    @Override
    public void initViews() {
        setContentView(R.layout.mywallet);
    }

    /**
     * The balance is loaded on every resume, so it is current again after a top-up in WalletCharge.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A cancelled AsyncTask never reaches onPostExecute, so when resumes come quickly only the
        // newest request updates the balance or shows a toast.
        if (as != null) {
            as.cancel(true);
        }
        as = new AsynMoney();
        as.execute();
    }

    /**
     * chargemoney: opens the top-up screen.
     */
    public void onViewClicked() {
        startActivity(new Intent(this, WalletCharge.class));
    }

    public class AsynMoney extends GCAsyncTask<String, Void, JSONObject> {
        /**
         * The toast text for a failed request: written only in doInBackground, and read in
         * onPostExecute only when the result is null.
         */
        private String msg = "";

        public AsynMoney() {
            super(MyWallet.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;

            // 接口
            String requestTag = "user/get-user-info";
            JSONObject myJson = new JSONObject();
            try {
                // 参数
                myJson.put("key1", "session_id");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                object = HttpProxy.excuteRequest(requestTag, myJson, false);
            } catch (Exception e) {
                // A MyException carries text meant for the user; any other failure is reported as
                // no network.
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
            // There are three outcomes. Null means the request failed and msg says why. A
            // data.code of 0 means the session is valid: status 1 then carries the balance, and
            // any other status shows info. Any non-zero code means the session has expired.
            if (result == null) {
                toastMessage(msg);
            } else if (result.optJSONObject("data").optInt("code") == 0) {
                if (result.optInt("status") == 1) {
                    money.setText(result.optString("money"));
                } else {
                    toastMessage(result.optString("info"));
                }
            } else {
                toastMessage("账号已过期");
                Intent intent = new Intent(MyWallet.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super keeps a late response from writing to views or starting
        // LoginActivity after the screen is gone.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        super.onDestroy();
    }
}
