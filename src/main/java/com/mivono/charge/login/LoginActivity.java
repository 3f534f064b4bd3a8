/*
 * Shows the account-and-password login screen, prefilled with the cached mobile, and links to
 * registration and password reset. A login click checks that the phone number is not empty and
 * that the password passes the length check. It then runs AutoLoginImgTask, which calls
 * LoginManager.login in the background. Success is judged afterwards from LoginManager.isLogin(),
 * not from the task's result. On success a LoginEvent is posted on the default EventBus and the
 * screen closes.
 */
package com.mivono.charge.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.android.util.Utils;
import com.mivono.charge.events.LoginEvent;
import com.mivono.charge.http.MyException;
import com.mivono.charge.http.ValidityChecker;
import com.mivono.charge.mode.DcManager;
import com.mivono.charge.widgets.MClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.account)
    MClearEditText account;
    @BindView(R.id.password)
    MClearEditText password;
    @BindView(R.id.login)
    Button login;
    @BindView(R.id.register)
    TextView register;
    /**
     * Held so that onDestroy can cancel a running login; it is reset to null there.
     */
    private static AutoLoginImgTask loginTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        account.setText(LoginManager.getcacheMobile());
    }

    @Override
    public void initViews() {
        setContentView(R.layout.login_main);
    }

    @OnClick({R.id.login, R.id.register, R.id.forget})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login:
                onLogin();
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forget:
                startActivity(new Intent(this,ForgetPsd.class));
                break;
        }
    }

    public void onLogin() {
        // Unlike on the reset screen, the phone number is used exactly as typed, without removing
        // whitespace.
        String phoneNumber = account.getText().toString();
        if (Utils.isEmpty(phoneNumber)) {
            toastMessage("请输入手机号码");
            return;
        }

        String mima = password.getText().toString();
        if (ValidityChecker.checkPwdLength(this, mima)) {
            loginTask = new AutoLoginImgTask();
            loginTask.execute(phoneNumber, mima);
        }
    }

    @Override
    protected void onDestroy() {
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        super.onDestroy();
    }

    private class AutoLoginImgTask extends AsyncTask<String, Void, JSONArray> {
        private String msg = "";

        @Override
        protected JSONArray doInBackground(String... strings) {
            try {
                // login returns nothing; its effect is the user state that setLoginMsg stores,
                // which is why this method always returns null.
                LoginManager.login(strings[0], strings[1]);
            } catch (Exception e) {
                if (e instanceof MyException)
                    msg = e.toString();
                else
                    msg = "网络不佳!";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray results) {
            super.onPostExecute(results);
            // On failure the toast shows DcManager's login info, which setLoginMsg fills from the
            // server's info field.
            if (LoginManager.isLogin()) {
                toastMessage("登录成功");
                EventBus.getDefault().post(new LoginEvent(true));
                LoginActivity.this.finish();
            } else {
                toastMessage(DcManager.getLogin_info());
            }
        }
    }


}
