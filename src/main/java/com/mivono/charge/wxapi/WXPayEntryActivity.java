/*
 * Handles payment results returned through the WeChat OpenSDK and confirms them with the server
 * before telling the user. onCreate passes the launching intent to api.handleIntent, which calls
 * onResp. A successful pay response starts AsyPayState, which posts the session id and the
 * DcManager order number to the pay-status endpoint off the main thread. Its onPostExecute turns
 * the reply's code and status into a toast and, on success, closes the screen chosen by
 * DcManager's pay position.
 */
package com.mivono.charge.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.actvitys.ConfirmOrderActivity;
import com.mivono.charge.actvitys.WalletCharge;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.DcManager;
import com.mivono.charge.ui.GCAsyncTask;

import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {
	  private IWXAPI api;  
	  
	@Override
	public void initViews() {
		setContentView(R.layout.wechatpay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
		finish();
		
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		   setIntent(intent);
	        api.handleIntent(intent, this);
	        intent = this.getIntent() ;
		
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Responses of other types are ignored, and pay error codes other than ERR_OK, ERR_COMM
		// and ERR_USER_CANCEL produce no toast.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				// ERR_OK only starts the server-side status check; the success toast waits for its
				// result.
				new AsyPayState().execute();
				finish();
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {// 支付失败
				toastMessage("支付失败");
				finish();
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {// 用户取消
				toastMessage("用户取消");
				finish();
			}
			
		}
	}

	public class AsyPayState extends GCAsyncTask<String, Void, JSONObject> {
		/**
		 * Set in doInBackground when the request throws and shown by onPostExecute when no JSON
		 * came back; it stays empty if the request returned null without throwing.
		 */
		private String msg = "";

		public AsyPayState() {
			super(WXPayEntryActivity.this, null);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			String action = "user/query-pay-status";
			JSONObject requestParamsJson = new JSONObject();
			try {
				// Names and values are paired by index, e.g. {key1: session_id, value1: the
				// session id, key2: log_id, value2: the order number}; accumulate on a new key
				// acts like put.
				requestParamsJson.put("key1", "session_id");
				requestParamsJson.put("key2", "log_id");
				requestParamsJson.accumulate("value1", LoginManager.getUser().getSession_id());
				requestParamsJson.accumulate("value2", DcManager.getOrder_no());
				json = HttpProxy.excuteRequest(action, requestParamsJson, null);
			} catch (Exception e) {
				// A MyException keeps its own text; any other failure is reported as a network
				// problem.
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
			if (result == null) {
				toastMessage(msg);
			} else if (result.optInt("code") == 0) {
				if (result.optInt("status") == 1) {
					toastMessage("支付成功");
					// Position 1 closes WalletCharge and 2 closes ConfirmOrderActivity through
					// their static instance fields; 3 and 4 close nothing.
					if(DcManager.getPay_position()==1){			
						WalletCharge.instance.finish();
					}
					else if(DcManager.getPay_position()==2){
						ConfirmOrderActivity.instance.finish();
					}
					else if(DcManager.getPay_position()==3){
					}
					else if(DcManager.getPay_position()==4){
					}
				} else if (result.optInt("status") == 2) {
					toastMessage("没有此单据");
				} else {
					toastMessage("支付失败");
				}
				WXPayEntryActivity.this.finish();
			} else if (result.optInt("code") == 1) {
				toastMessage("账号不存在");
			} else if (result.optInt("code") == 2) {
				toastMessage("账号已过期");
				Intent intent = new Intent(WXPayEntryActivity.this,
                        LoginActivity.class);
                WXPayEntryActivity.this.startActivity(intent);
			}
		}
	}
}
