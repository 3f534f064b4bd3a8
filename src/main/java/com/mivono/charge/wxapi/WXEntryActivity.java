/*
 * Receives intents returned through the WeChat OpenSDK and reports the response code as a toast.
 * Both onCreate and onNewIntent hand the current intent to api.handleIntent with this activity as
 * handler, so the SDK calls onReq or onResp. onResp closes the activity on the three codes it
 * recognises.
 */
package com.mivono.charge.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;

public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {
    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.wechatpay);
            // The third argument false turns off signature checking in createWXAPI.
            api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
            try {
                api.handleIntent(getIntent(), this);
                // finish runs only if handleIntent returns without a NullPointerException;
                // otherwise the trace is printed and the activity stays open.
                finish() ;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
    }
    
	@Override
	public void initViews() {
	}
	@Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "分享被拒绝", Toast.LENGTH_LONG).show();
                finish();
                break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:  
                Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                finish();
                break;
        case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
                finish();
                break;
        // Any other code shows a generic toast without finishing.
        default:
                Toast.makeText(this, "分享返回", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // The new intent is stored first so later getIntent calls see it; api must already
            // have been created by onCreate.
            setIntent(intent);
            api.handleIntent(intent, this);
            intent = this.getIntent() ;
            
    }
		
	
}
