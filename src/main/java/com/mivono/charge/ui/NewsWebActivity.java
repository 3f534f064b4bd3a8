/*
 * Shows one news item in a WebView and lets the user share it to social platforms. onCreate reads
 * the url, title and news extras, sets up and loads the page at BASE_URL followed by url,
 * registers the WeChat API, starts ShareSDK, and then initdata builds the share content from the
 * news object. Tapping the right menu button opens a bottom dialog whose four entries each call
 * one share method. ShareSDK reports the outcome through the PlatformActionListener callbacks,
 * which post a Message back to handleMessage so that it can show a toast.
 */
package com.mivono.charge.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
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
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.actvitys.SharePopupWindow;
import com.mivono.charge.mode.HomeNewsMode;
import com.mivono.charge.mode.ShareModel;
import com.mivono.charge.utils.Constants;
import com.mivono.charge.widgets.BottomDialogBuilder;

import java.util.HashMap;

/**
 * 消息详情页面，同时作为链接的展示页面
 */
public class NewsWebActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {

    /**
     * Load progress bar: it is hidden once a page reports 100 percent and shown again for any
     * lower value.
     */
    @BindView(R.id.progressBar1)
    ProgressBar progressBar1;
    private String url;
    private String pagetitle;
    private HomeNewsMode news;

    @BindView(R.id.webView)
    WebView webView;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The url extra is a path relative to BASE_URL. The news extra must be present, because
        // its image URL is read right away and initdata reads it again.
        url = getIntent().getStringExtra("url");
        pagetitle = getIntent().getStringExtra("title");
        news = (HomeNewsMode) getIntent().getSerializableExtra("news");
        Log.e("news", news.getImgur());

        setPageTitle(pagetitle);
        setPageBack(null);

        WebSettings webSettings = webView.getSettings();
        // init attaches the page clients and turns on JavaScript before the first loadUrl below,
        // so the first page already gets in-view navigation and progress updates.
        init();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //设置webview背景透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(Constants.BASE_URL + url);
        // The API handle must exist before initdata runs, because initdata passes it to
        // SharePopupWindow.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        // 将该app注册到微信
        api.registerApp(Constants.APP_ID);
        // Any exception from ShareSDK.initSDK is ignored so that the page still opens.
        try {
            ShareSDK.initSDK(this);
        } catch (Exception e) {
        }
        initdata();
    }

    @OnClick(R.id.menu_BTN_right)
    public void onViewClicked() {
        showShare();
    }

    private void showShare() {
        // One listener serves all four entries and picks the platform from the clicked view id:
        // lay1 WeChat, lay2 QQ, lay3 WeChat Moments, lay4 Qzone. It relies on share having been
        // built by initdata.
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
                    default:
                        break;
                }
            }
        };
        new BottomDialogBuilder(this)
                .setLayoutId(R.layout.share_layout)
                .setOnClickListener(R.id.lay1, click)
                .setOnClickListener(R.id.lay2, click)
                .setOnClickListener(R.id.lay3, click)
                .setOnClickListener(R.id.lay4, click)
                .show();
    }

    /**
     * 第三方分享
     */
    private ShareModel model;
    private SharePopupWindow share;
    private IWXAPI api;

    /**
     * Fills the share model from the news item. The shared link points at the server's news page,
     * so news id 42 gives BASE_URL followed by news/get-news-page?news_id=42.
     */
    private void initdata() {
        model = new ShareModel();
        model.setImageUrl(news.getImgur());
        model.setText(news.getIntro());
        model.setTitle(news.getTitle());
        model.setUrl(Constants.BASE_URL + "news/get-news-page?news_id=" + news.getId());
        share = new SharePopupWindow(this, api);
        share.initShareParams(model);
        // Registering this activity sends the share outcome to onComplete, onError or onCancel.
        share.setPlatformActionListener(this);
    }


    @Override
    protected void init() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link clicked in the page is loaded into the same WebView, so navigation
                // stays inside this activity.
                view.loadUrl(url);
                return true;// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The null check covers a progress callback that arrives while the bar is not
                // bound.
                if (progressBar1 != null) {
                    if (newProgress == 100) {
                        // 网页加载完成
                        progressBar1.setVisibility(View.GONE);
                    } else {
                        // 加载中
                        progressBar1.setVisibility(View.VISIBLE);
                        progressBar1.setProgress(newProgress);
                    }
                }
            }
        });

    }

    /**
     * Message codes come from the callbacks below: 1 means failure and 2 means success. Code 0
     * from onCancel gets no case here, because onCancel shows its own toast.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            Toast.makeText(this, "分享失败", 500).show();
        } else if (msg.what == 2) {
            Toast.makeText(this, "分享成功", 500).show();
        }
        return false;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // 取消
        Message msg = new Message();
        msg.what = 0;
        // Posting through UIHandler with this activity as the callback delivers the message to
        // handleMessage.
        UIHandler.sendMessage(msg, this);
        toastMessage("取消分享");

    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        // 成功
        Message msg = new Message();
        msg.what = 2;
        // The action and the platform travel with the message, but handleMessage reads only what.
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        // 失败
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

}
