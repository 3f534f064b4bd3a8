/*
 * Sign-up screen: the user requests a captcha for a phone number, then submits the number,
 * captcha, password and invite code. VCodeSender sends the captcha and drives the resend button
 * through the three timer callbacks, which change the label only while the screen is resumed.
 * RegisterTask posts the form off the main thread. It then shows a toast chosen by the reply's
 * status and closes the screen on success. A running task is cancelled on a new submit and in
 * onDestroy.
 */
package com.mivono.charge.login;

import android.content.Intent;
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
import com.mivono.charge.http.MyException;
import com.mivono.charge.http.VCodeSender;
import com.mivono.charge.http.ValidityChecker;
import com.mivono.charge.mode.CaptchaSender;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.ui.NetmemAdapter;
import com.mivono.charge.ui.WebViewActivity;
import com.mivono.charge.utils.PressUtil;
import com.mivono.charge.widgets.MClearEditText;

import org.json.JSONObject;

/**
 * 功能：注册Activity
 */
public class RegisterActivity extends BaseActivity implements VCodeSender.OnResendStateChangeListener{

	// 保存用户账号数据——手机号
	@BindView(R.id.account)MClearEditText account;
	@BindView(R.id.captcha)MClearEditText captcha;
	@BindView(R.id.password)MClearEditText password;
	@BindView(R.id.invest)MClearEditText invest;
	@BindView(R.id.register)Button register;
	@BindView(R.id.xieyi)TextView xieyi;
	@BindView(R.id.resend)Button resend;

	private NetmemAdapter.OnAdapterLoadListener mOnAdapterLoadListener;
	private static RegisterTask registerTask;
	private VCodeSender mSender;
	private Boolean isResumed = true; // 标志Activity是否可以响应回调事件
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置返回按钮图标和功能
		setPageBack(null);
		mSender = new VCodeSender(this, "RegisterActivity",CaptchaSender.SEND_TYPE_REGISTER, mOnAdapterLoadListener);
		mSender.setOnStateChangeListener(this);
	}
	
	@Override
	public void initViews() {
		setContentView(R.layout.register_main);
	}

	@OnClick({R.id.register, R.id.resend,R.id.xieyi})
	public void onViewClicked(View view) {
		// All whitespace, inner spaces included, is stripped, so "1 2 3" is sent as "123".
		String account = this.account.getText().toString().replaceAll("\\s",""); // 用户账号，去除空白
        switch (view.getId()) {
			case R.id.resend:
				if(ValidityChecker.checkAccountFormat(this,account)){
					mSender.sendVcode(account);
				}
				break;
			case R.id.register:
				// Registration goes ahead only when PressUtil.isFastClick() returns true;
				// otherwise the click does nothing.
				if (PressUtil.isFastClick()) {
					if(registerTask != null) {
						registerTask.cancel(true);
						registerTask = null;
					}
					String captcha = this.captcha.getText().toString().replaceAll("\\s","");// 验证码
					// An empty captcha stops here with a toast before the password is read; the
					// invite code has no such check and may be sent empty.
					if (Utils.isEmpty(captcha)){
						toastMessage("验证码不能为空");
						return;
					}
					String password = this.password.getText().toString().replaceAll("\\s","");// 密码
					String invest_code = this.invest.getText().toString().replaceAll("\\s","");// 邀请码
					// The task starts only if ValidityChecker accepts the password length;
					// doInBackground reads the execute arguments by position.
					if(ValidityChecker.checkPwdLength(this, password)){
						registerTask = new RegisterTask(account, password);
						registerTask.execute(account,password,captcha,invest_code);
					}
				}
				break;
			case R.id.xieyi:
				Intent intent1 = new Intent(this, WebViewActivity.class);
				intent1.putExtra("url", "site/agreement");
				intent1.putExtra("title", "注册协议");
				startActivity(intent1);
				break;
		}
	}

	// 还原发送按钮状态
	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		// When the sender returns true, the account from before the screen was left is put back;
		// otherwise the button label is reset to its idle text.
		if (mSender.onResume())
			account.setText(mSender.getPreAccount());
		else
			resend.setText(R.string.bind_get_captcha);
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
	public boolean onResendTimerChange(long expiration) {
		// While the screen is paused the label is left as it is and false goes back to the sender;
		// otherwise 45 seconds left shows as "45秒".
		if (!isResumed)
			return false;
		resend.setText(expiration+"秒");
		return true;
	}

	@Override
	public void onResendTimerStop() {
		resend.setEnabled(true);
		resend.setText(R.string.bind_get_captcha);
	}


	/**
	 * 功能：注册的AsyncTask类
	 */
	private class RegisterTask extends GCAsyncTask<String, Void, JSONObject> {
		private String mob = ""; // 用户账号
		private String psd = ""; // 用户密码
		private String msg = ""; // 注册信息
		public RegisterTask(String mobile, String password) {
			super(RegisterActivity.this, mOnAdapterLoadListener);
			mob = mobile;
			psd = password;
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				object = LoginManager.register(params[0], params[1], params[2], params[3]);
			} catch (Exception e) {
				// A MyException keeps its own text; any other exception becomes a message asking
				// the user to check the network, which onPostExecute shows.
				msg = e instanceof MyException ? e.toString() : "请检查您的网络连接";
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result == null) {
				toastMessage(msg);
			} else {
					// A missing or non-numeric status reads as 0 through optInt and shows the
					// failure toast; values outside 0 to 4 show no message.
					int infocode = result.optInt("status");
					if(infocode==0){
						toastMessage("注册失败");
					}else if(infocode == 3){
						toastMessage("验证码错误");
					}else if(infocode==2){
						toastMessage("手机号码已经注册");
					}else if(infocode==4){
						toastMessage("邀请码错误");
					}else	if(infocode == 1) {
						toastMessage("注册成功");
						RegisterActivity.this.finish();
					}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(registerTask != null) {
			registerTask.cancel(true);
			registerTask = null;
		}
		super.onDestroy();
	}
	

}
