/*
 * onClick routes the four entries to one of two senders. shareWX builds a web-page message and
 * sends it with the IWXAPI given to the constructor, where scene picks a chat or the timeline.
 * share fills Platform.ShareParams and hands them to the named ShareSDK platform. Both read the
 * ShareModel from initShareParams, so it has to be set before the popup is shown, and both dismiss
 * the popup right after sending.
 */
package com.mivono.charge.actvitys;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.mivono.charge.R;
import com.mivono.charge.mode.ShareModel;

/**
 * Share popup with four choices (share_layout: lay1 WeChat, lay2 QQ, lay3 WeChat Moments, lay4
 * QZone). WeChat goes out through the screen's IWXAPI as a web page; QQ and QZone go through
 * ShareSDK, which reports to the PlatformActionListener.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private IWXAPI api;
    private ShareModel shareParams;
    private PlatformActionListener platformActionListener;

    public SharePopupWindow(Context context, IWXAPI api) {
        super(context);
        this.context = context;
        this.api = api;
        // Inflated without a parent, the layout's root size is not applied; the popup's width and
        // height come from setWidth and setHeight below.
        View view = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        view.findViewById(R.id.lay1).setOnClickListener(this);
        view.findViewById(R.id.lay2).setOnClickListener(this);
        view.findViewById(R.id.lay3).setOnClickListener(this);
        view.findViewById(R.id.lay4).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so back or a touch outside closes the popup. The fully
        // transparent background gives the window a background drawable without painting anything
        // behind the layout.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void initShareParams(ShareModel model) {
        this.shareParams = model;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four entries are ignored.
        switch (v.getId()) {
            case R.id.lay1:
                wechat();
                break;
            case R.id.lay2:
                qq();
                break;
            case R.id.lay3:
                WechatMoments();
                break;
            case R.id.lay4:
                qzone();
                break;
        }
    }

    /**
     * 分享给微信好友
     */
    public void wechat() {
        shareWX(SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享到微信朋友圈
     */
    public void WechatMoments() {
        shareWX(SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 分享给QQ好友
     */
    public void qq() {
        share("QQ");
    }

    /**
     * 分享到QQ空间
     */
    public void qzone() {
        share("QZone");
    }

    private void shareWX(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The message is a link built from the ShareModel's url, title and text, with the launcher
        // icon as its thumbnail.
        webpage.webpageUrl = shareParams.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getText();
        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction is a per-request tag made from the current time in milliseconds, so a reply
        // can be matched to this request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // The popup is dismissed as soon as the request is handed over, without waiting for a
        // result.
        api.sendReq(req);
        dismiss();
    }

    /**
     * name is the ShareSDK platform name ("QQ", "QZone").
     */
    private void share(String name) {
        // The link goes in as the title URL, and the picture is passed by URL rather than as a
        // local file.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getUrl());
        sp.setText(shareParams.getText());
        sp.setImageUrl(shareParams.getImageUrl());
        // The listener is set right before share, so the listener most recently given to this
        // popup receives this share's result.
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
        dismiss();
    }
}
