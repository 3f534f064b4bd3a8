/*
 * Shared base for the app's screens: on creation each one records itself as the current screen,
 * registers a receiver that finishes it on the exit broadcast, lets the subclass set its layout in
 * initViews before ButterKnife binds views, and reads the installed version number. It also offers
 * title and back-button helpers, runs Alipay payments on a worker thread whose result comes back
 * through a main-thread Handler, and sends WeChat pay requests. Update runs a version check whose
 * result chooses a forced or an optional update dialog. Accepting starts a download shown in a
 * progress dialog or a notification, and the APK is installed only if its package name and
 * signatures match this app.
 */
package com.mivono.charge.actvitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.permission.AndPermission;
import com.mivono.charge.ChargeApp;
import com.mivono.charge.MainActivity;
import com.mivono.charge.R;
import com.mivono.charge.android.util.ApkUtils;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.pay.PayResult;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.Constants;
import com.mivono.charge.utils.DialogUtils;
import com.mivono.charge.utils.InstallUtils;
import com.mivono.charge.utils.NetUtils;
import com.mivono.charge.utils.NotifyUtil;
import com.mivono.charge.widgets.IMainView;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements IMainView {

    /**
     * Static, so one version check is shared by all screens at a time; Update and onDestroy cancel
     * and clear it.
     */
    private static Asynupdet asynupdet;
    /**
     * Minimum version required by the server; it stays 0 until a check returns, so no forced
     * update can be chosen before then.
     */
    private int _minVersion = 0;

    /**
     * Overwritten in onCreate by each newly created screen, so it refers to the most recently
     * created one.
     */
    private static BaseActivity nowActivity;

    public static void setNowActivity(BaseActivity nowActivity) {
        BaseActivity.nowActivity = nowActivity;
    }

    protected String pageTitle;
    /**
     * 右上角按钮的名字
     */
    protected String skiptitle;
    /**
     * ButterKnife 绑定
     */
    private Unbinder unbinder;
    private MaterialDialog dialogUpdate;

    private IWXAPI api;

    private NotifyUtil notifyUtils;



    /**
     * 广播的接受者
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Constants.ACTION_EXIT_APPLICATION.equals(intent.getAction())){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNowActivity(this);

        //广播
        IntentFilter filter = new IntentFilter(Constants.ACTION_EXIT_APPLICATION);
        registerReceiver(mReceiver, filter);

        // initViews must run before ButterKnife.bind because subclasses call setContentView there;
        // binding first would find no views to bind.
        initViews();
        unbinder = ButterKnife.bind(this);
        // Compared with the server's minimum and newest versions when a version check finishes.
        currentVersion = ApkUtils.getVersionNum(this);
    }

    protected void init() {
    }

    /**
     * Activitiy初始化控件，这里尽量使用控件绑定框架
     */
    public abstract void initViews();

    @Override
    protected void onDestroy() {



        // Cancelling here keeps a running check from opening dialogs for a screen that is being
        // destroyed.
        if (asynupdet != null) {
            asynupdet.cancel(true);
            asynupdet = null;
        }
        if (dialogUpdate != null) {
            dialogUpdate.dismiss();
        }
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; leaving it registered would keep the
        // receiver and this screen referenced after destruction.
        unbinder.unbind();
        unregisterReceiver(mReceiver);
    }

    /**
     * 弹窗吐司
     */
    public void toastMessage(String text) {

        Toast toast = Toast.makeText(this, text, 500);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 设置通用返回按钮
     */
    public void setPageBack(View.OnClickListener onClickListener) {

        // Does nothing when the layout has no lay100 view; with a null listener the back view
        // simply finishes this screen.
        View linearLayout = findViewById(R.id.lay100);
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);

            if (onClickListener != null) {

                linearLayout.setOnClickListener(onClickListener);
            } else {

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * 设置页面标题
     */
    public void setPageTitle(String title) {
        // pageTitle is stored before the view lookup, so it is kept even when the layout has no
        // page_title view and the exception is swallowed.
        try {
            pageTitle = title;
            TextView text = (TextView) findViewById(R.id.page_title);
            text.setText(title);
        } catch (Exception e) {

        }
    }

    /**
     * 设置页面右侧按钮名字
     */
    public void setskip(String title, boolean blue) {
        // Unlike setPageTitle, this expects the layout to contain page_skip_button; the text color
        // changes only when blue is true and otherwise keeps the layout's color.
        TextView text = (TextView) findViewById(R.id.page_skip_button);
        text.setVisibility(View.VISIBLE);
        skiptitle = title;
        text.setText(title);
        if (blue)
            text.setTextColor(getResources().getColor(R.color.ok_btn));
    }

    /**
     * 重写findViewById简化代码
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {//忽略警告的
        // The generic cast lets callers assign the result to any View subclass without writing a
        // cast; a mismatched type fails with ClassCastException at the assignment.
        return (T) super.findViewById(id);
    }

    /**
     * 支付宝支付
     */
    public void pay(final String payInfo) {
        // PayTask.pay blocks until the payment ends, so it runs on a new thread and hands its raw
        // result string to mHandler for handling on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BaseActivity.this);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = Constants.SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }



    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG, the Alipay result, is handled; other messages are ignored.
            switch (msg.what) {

                case Constants.SDK_PAY_FLAG: {
                    // Wraps the string returned by PayTask.pay so its status code can be read
                    // below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only the success status reaches zhifuFinish; subclasses override it to
                        // act on a completed payment.
                        zhifuFinish();
                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toastMessage("支付结果确认中");

                        } else {
                            // 其他值按支付取消处理
                            toastMessage("支付已经取消");

                        }
                    }
                    break;
                }
            }
        }

        ;
    };

    /**
     * 支付宝支付成功后的回调，子类按需重写
     */
    public void zhifuFinish() {
    }

    /**
     * Fills a WeChat pay request from server-supplied order fields and sends it through an API
     * registered with the given appid; the request's own appId comes from Constants.APP_ID and the
     * package value is fixed to Sign=WXPay.
     */
    public void WeChatPay(String prepay_id, String sign, String nonce_str, String partnerid, String appid, String timestamp) {
        final PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = partnerid;
        req.prepayId = prepay_id;
        req.nonceStr = nonce_str;
        req.timeStamp = timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;

        api = WXAPIFactory.createWXAPI(this, appid);
        api.registerApp(appid);
        api.sendReq(req);

    }

    /**
     * Set in onCreate from ApkUtils and compared with the server values after every check.
     */
    private int currentVersion;
    /**
     * Download address from the last successful check; showDownloadDialog passes it to
     * InstallUtils.
     */
    private String _newestApkUrl;
    private int _newestVersion;


    /**
     * 获取所有需要的权限
     */
    protected void requestSomePermission() {

        // Asks only when at least one of the six permissions is missing; the request then names
        // all six, and its results come back under request code 100.
        if (!(AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && AndPermission.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
                && AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && AndPermission.hasPermission(this, Manifest.permission.CALL_PHONE)
                && AndPermission.hasPermission(this, Manifest.permission.CAMERA)
                && AndPermission.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            /*
             * 使用requestCode进行后续的接口回调
             * 指定需要的权限
             */
            AndPermission.with(this)
                    .requestCode(100)

                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .send();

        }
    }


    /**
     * Starts a fresh version check after cancelling any running one; isshowmessage decides whether
     * an already-up-to-date result is reported with a toast.
     */
    protected void Update(boolean isshowmessage) {
        if (asynupdet != null) {
            asynupdet.cancel(true);
            asynupdet = null;
        }
        asynupdet = new Asynupdet(isshowmessage);
        asynupdet.execute();
    }

    private class Asynupdet extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";
        private boolean _isshowmessage = false;

        public Asynupdet(boolean showmessage) {
            super(BaseActivity.this, null);
            _isshowmessage = showmessage;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            String requestTag = "site/check-vision";
            JSONObject object = null;
            JSONObject myJson = new JSONObject();

            try {

                // Sends an empty JSON body; on any failure object stays null and onPostExecute
                // then does nothing.
                object = HttpProxy.excuteRequest(requestTag, myJson, false);

            } catch (Exception e) {
                if (!(e instanceof MyException)) {
                    msg = "网络不佳，请检查";
                }
                e.printStackTrace();
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // 解析获得result
            System.out.println(result + "uuuuuuu");
            if (result != null) {//success
                 // All three values come from the visioninfo object; optInt gives 0 for a missing
                 // key.
                 _minVersion = result.optJSONObject("visioninfo")
                         .optInt("andro_min_vision");
                _newestVersion = result.optJSONObject("visioninfo")
                        .optInt("andro_vision");
                _newestApkUrl = result.optJSONObject("visioninfo")
                        .optString("andro_load_url");

                System.out.println(currentVersion + "c" + _newestVersion + "n" + _minVersion + "m");


                // Order matters: being below the minimum forces the update even when a newer
                // version also exists. Example: current 5, minimum 6, newest 8 gives the forced
                // dialog; current 7 gives the optional one; current 8 shows the up-to-date toast
                // only when isshowmessage is true.
                if (currentVersion < _minVersion) {
                    showAppUpdateDialog(true);
                } else if (_newestVersion > currentVersion) {
                    showAppUpdateDialog(false);

                } else if (_newestVersion <= currentVersion && _isshowmessage) {
                    toastMessage("已经是最新版本了");
                }

            }

        }
    }


    /**
     * 弹出更新dialog，显示更新信息
     *
     * @param  isMust 是否为必须更新
     */
    @Override
    public void showAppUpdateDialog(final boolean isMust) {
        String title = "检测到新版";
        DecimalFormat df2 = new DecimalFormat(".##");
        NetUtils.isWifiConnected(BaseActivity.this);

        // Both dialogs start the download on confirm; cancelling the optional one does nothing,
        // while cancelling the forced one broadcasts the exit action so every registered screen
        // finishes, then ends the process.
        if (!isMust) {

            String content = "升级新版获得更佳体验";

            DialogUtils.showMyDialog(BaseActivity.this, title, content,
                    "立即更新", "稍后更新", new DialogUtils.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            showDownloadDialog();
                        }

                        @Override
                        public void onCancel() {

                        }

                    });

        }

        if (isMust) {

            String content = "\n亲,当前版本必须更新才能使用";

            DialogUtils.showMyDialog(BaseActivity.this, title, content,
                    "立即更新", "退出软件", new DialogUtils.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            showDownloadDialog();
                        }

                        @Override
                        public void onCancel() {

                            BaseActivity.this.sendBroadcast(new Intent(Constants.ACTION_EXIT_APPLICATION));
                            System.exit(0);//完全退出app

                        }

                    });
        }

    }

    private void showDownloadDialog() {


        // Neither outside taps nor the back key can cancel it; progress runs from 0 to 100, and
        // the 后台下载 button also starts a progress notification so the download can be followed from
        // there.
        dialogUpdate = new MaterialDialog.Builder(this)
                .title("正在下载最新版本")
                .content("请稍等")
                .canceledOnTouchOutside(false)  //点击外部不可取消
                .cancelable(false)  //点击back建无法取消
                .progress(false, 100, false)
                .negativeText("后台下载")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startNotifyProgress();
                    }
                })
                .show();

        // InstallUtils downloads the file from _newestApkUrl; its callbacks update the dialog and,
        // once background download was chosen, the notification.
        new InstallUtils(BaseActivity.this, _newestApkUrl,"ChargeApp", new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                if (dialogUpdate != null)
                    dialogUpdate.setProgress(0);


            }

            @Override
            public void onComplete(String path) {
                //安装
                if (hasSameSignature(path)) {
                    InstallUtils.installAPK(ChargeApp.context, path, new InstallUtils.InstallCallBack() {

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onFail(Exception e) {
                            Toast.makeText(ChargeApp.context, "安装失败:" + e.toString(), 1000).show();
                        }
                    });
                } else {
                    Toast.makeText(ChargeApp.context, "安装失败", 1000).show();
                }

                // Cleanup runs whether or not installation started: the dialog is closed and any
                // notification is marked complete and cleared.
                if (dialogUpdate != null && dialogUpdate.isShowing()) {

                    dialogUpdate.dismiss();
                }

                if (notifyUtils != null) {
                    notifyUtils.setNotifyProgressComplete();
                    notifyUtils.clear();
                }

            }

            @Override
            public void onLoading(long total, long current) {
                //当前进度
                int currentProgress = (int) ((current * 100) / total);
                if (dialogUpdate != null)
                    dialogUpdate.setProgress(currentProgress);

                if (notifyUtils != null) {
                    // notifyUtils exists only after the user chose background download.
                    notifyUtils.setNotifyProgress(100, currentProgress, false);
                }
            }

            @Override
            public void onFail(Exception e) {

                // A failed download only closes the dialog and clears the notification; no message
                // is shown to the user.
                if (dialogUpdate != null && dialogUpdate.isShowing()) {

                    dialogUpdate.dismiss();
                }

                if (notifyUtils != null)
                    notifyUtils.clear();
            }
        }).downloadAPK();

    }


    /**
     * Rejects the file when it cannot be parsed or carries no signatures; otherwise it requires
     * the archive's package name to equal this app's and its signature array to match the
     * installed one element by element, in order.
     */
    private boolean hasSameSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startNotifyProgress() {
        // Tapping the notification opens MainActivity, reusing it when it is already on top;
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras.
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent rightPendIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int mSmallIcon = R.mipmap.ic_launcher;
        String mTicker = "正在下载示例应用更新包...";
        // Assigning notifyUtils here is what makes the download callbacks start updating a
        // notification.
        notifyUtils = new NotifyUtil(this, 0);
        notifyUtils.notify_progress(rightPendIntent, mSmallIcon, mTicker,
                "示例应用下载", "正在下载中...", false, false, false);
    }


}
