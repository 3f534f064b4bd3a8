/*
 * Displays an H5 page given by the url and title extras. It loads BASE_URL followed by url, with
 * wide viewport and overview scaling so the page fits the screen width. Unlike NewsWebActivity, it
 * sets no WebView clients and leaves JavaScript at its default.
 */
package com.mivono.charge.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;

import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.utils.Constants;

/**
 * H5链接的展示页面
 */
public class WebViewActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;

    private String url;
    private String title;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        setPageTitle(title);
        setPageBack(null);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //设置webview背景透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The url extra must be a relative path: url a/b loads BASE_URL followed by a/b.
        webView.loadUrl(Constants.BASE_URL + url);

    }
}
