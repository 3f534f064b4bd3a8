/*
 * Runs the password-reset screen. The account field is prefilled from the cached mobile. The
 * resend button asks VCodeSender to send a code, and the sender's timer callbacks disable and
 * relabel the button. The confirm button starts ResetPasswordTask, which calls
 * LoginManager.findPassword in the background and closes the screen on success. All three inputs
 * have every whitespace character removed before use. isResumed is shared between the lifecycle
 * methods and the timer callback so the countdown label is written only while the screen is in the
 * foreground.
 */
package com.mivono.charge.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.android.util.Utils;
import com.mivono.charge.http.MyException;
import com.mivono.charge.http.VCodeSender;
import com.mivono.charge.http.ValidityChecker;
import com.mivono.charge.mode.CaptchaSender;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.ui.NetmemAdapter;
import com.mivono.charge.widgets.MClearEditText;

import org.json.JSONObject;

public class ForgetPsd extends BaseActivity implements VCodeSender.OnResendStateChangeListener {
    @BindView(R.id.account)
    MClearEditText account;
    @BindView(R.id.captcha)
    MClearEditText captcha;
    @BindView(R.id.resend)
    Button resend;
    @BindView(R.id.newpsd)
    MClearEditText newpsd;
    @BindView(R.id.sure)
    Button sure;

    private VCodeSender mSender;
    private ResetPasswordTask resetTask;
    /**
     * Set by onResume and onPause and read by onResendTimerChange to decide whether the countdown
     * label may be updated.
     */
    private Boolean isResumed = true;

    private NetmemAdapter.OnAdapterLoadListener mOnAdapterLoadListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound account field must already exist when super.onCreate returns, or this line
        // throws. LoginManager.init must also have run, since getcacheMobile reads preferences
        // through its stored context.
        account.setText(LoginManager.getcacheMobile());
        setPageBack(null);
        mSender = new VCodeSender(this, "ForgetPsd", CaptchaSender.SEND_TYPE_FORGET_PWD,
                mOnAdapterLoadListener);
        // Registering this activity routes timer start, ticks and stop to the three onResendTimer
        // methods below.
        mSender.setOnStateChangeListener(this);

    }

    @Override
    public void initViews() {
        setContentView(R.layout.forgetpsd);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // When mSender.onResume() reports true, the account field is refilled from the sender's
        // remembered account; otherwise the button gets its default label back.
        if (mSender.onResume()) {
            account.setText(mSender.getPreAccount());
        } else resend.setText(R.string.bind_get_captcha);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResendTimerStart() {
        resend.setEnabled(false);
    }

    @Override
    public boolean onResendTimerChange(final long expiration) {
        // Returning false while paused leaves the label untouched; an expiration of 42 would
        // otherwise be shown as 42 followed by the seconds suffix.
        if (!isResumed) return false;
        resend.setText(expiration + "秒");
        return true;
    }

    @Override
    public void onResendTimerStop() {
        resend.setEnabled(true);
        resend.setText(R.string.bind_get_captcha);
    }

    @OnClick({R.id.resend, R.id.sure})
    public void onViewClicked(View view) {
        // Whitespace is removed everywhere, not just trimmed, so an entry like "12 34 5" becomes
        // "12345"; the code and new password are cleaned the same way.
        String uid = account.getText().toString().replaceAll("\\s", "");
        switch (view.getId()) {
            case R.id.resend:
                // Nothing is sent when the account format check fails.
                if (ValidityChecker.checkAccountFormat(this, uid))
                    mSender.sendVcode(uid);
                break;
            case R.id.sure:
                String vcode = captcha.getText().toString().replaceAll("\\s", "");
                // An empty code stops here with a toast, before the password length is checked.
                if (Utils.isEmpty(vcode)) {
                    toastMessage("验证码不能为空");
                    return;
                }

                String passWord = newpsd.getText().toString().replaceAll("\\s", "");
                if (ValidityChecker.checkPwdLength(this, passWord)) {
                    resetTask = new ResetPasswordTask();
                    // The argument order must match findPassword(mobile, npsd, vCode): account,
                    // then new password, then code.
                    resetTask.execute(uid, passWord,vcode);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Any reset still running is cancelled with interruption and dropped before the activity
        // is torn down.
        if (resetTask != null) {
            resetTask.cancel(true);
            resetTask = null;
        }
        super.onDestroy();
    }

    private class ResetPasswordTask extends GCAsyncTask<String, Void, JSONObject> {
        /**
         * Carries the failure text from the background thread to onPostExecute.
         */
        private String msg = "";

        public ResetPasswordTask() {
            super(ForgetPsd.this, mOnAdapterLoadListener);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject obj = null;
            try {
                obj = LoginManager.findPassword(strings[0], strings[1],strings[2]);
            } catch (Exception e) {
                // The text of a MyException is shown to the user as is; any other failure gets a
                // generic network message.
                if (e instanceof MyException)
                    msg = e.toString();
                else
                    msg = "请检查您的网络连接";
                obj = null;
            }
            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // A null result means doInBackground caught an exception, so msg holds its text.
            // Otherwise status 1 means success and closes the screen, and any other status shows
            // the server's info field.
            if (jsonObject == null)
                toastMessage(msg);
            else {
                if (jsonObject.optInt("status") == 1) {
                    toastMessage("重置密码成功");
                    finish();
                } else
                    toastMessage(jsonObject.optString("info"));
            }
        }
    }
}
