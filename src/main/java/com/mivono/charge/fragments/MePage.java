/*
 * Shows the "me" tab: a header with the user's name, avatar and VIP label, and a set of entries
 * that open other screens. The header is filled from LoginManager when the view is created and
 * again on each LoginEvent received through EventBus. EventBus registration happens in
 * onCreateView and is undone in onDestroyView. All clicks go through one handler, and web pages
 * open in WebViewActivity with a relative url and a title. The phone entry shows a confirmation
 * dialog before it opens the dialer.
 */
package com.mivono.charge.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.AfterSaleListActivity;
import com.mivono.charge.actvitys.HarvestAddressActivity;
import com.mivono.charge.actvitys.MeSet;
import com.mivono.charge.actvitys.MyBill;
import com.mivono.charge.actvitys.MyBuildeStation;
import com.mivono.charge.actvitys.MyInvest;
import com.mivono.charge.actvitys.MyCoupon;
import com.mivono.charge.actvitys.MyOrder;
import com.mivono.charge.actvitys.MyWallet;
import com.mivono.charge.actvitys.OrderListActivity;
import com.mivono.charge.actvitys.Share;
import com.mivono.charge.actvitys.UserEdit;
import com.mivono.charge.events.LoginEvent;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.shop.ShopCartActivity;
import com.mivono.charge.ui.WebViewActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MePage extends BaseFragment {

    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.user_image)
    CircleImageView userImage;
    @BindView(R.id.vip)
    TextView vip;
    @BindView(R.id.order)
    RelativeLayout order;
    @BindView(R.id.wallet)
    RelativeLayout wallet;
    @BindView(R.id.rel2)
    RelativeLayout rel2;
    @BindView(R.id.userlay)
    RelativeLayout userlay;
    @BindView(R.id.setting)
    RelativeLayout setting;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    public static MePage newInstance() {
        MePage fragment = new MePage();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_me, container, false);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        initView();
        return view;
    }

    private void initView() {
        // The header is filled once here; later login changes arrive through getEvent.
        loginmsg();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  getEvent(LoginEvent message){
        // On a login event the whole header is reloaded. On logout the name, avatar and VIP
        // label are reset here.
        if(message.isLoginnow()){
            loginmsg();
        }else if(!message.isLoginnow()){
            username.setText("尚未登录");
            vip.setText("");
            Glide.with(getActivity())
                    .load(R.mipmap.ic_launcher)
                    .priority(Priority.HIGH)
                    .into(userImage);
        }
    }

    /**
     * Fills the header from LoginManager's current user, or shows the logged-out placeholder
     * state.
     */
    private void loginmsg() {
        if(LoginManager.isLogin()){
            username.setText(LoginManager.getUser().getOther_name());
            String imgurl=LoginManager.getUser().getIconUrl();
            // An empty icon URL shows the launcher icon directly. Any other URL loads with the
            // launcher icon as the error image.
            if(!imgurl.equals("")) {
                Glide.with(getActivity())
                        .load(imgurl)
                        .priority(Priority.HIGH)
                        .error(R.mipmap.ic_launcher)
                        .into(userImage);
            }else{
                Glide.with(getActivity())
                        .load(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH)
                        .into(userImage);
            }
            // Only usertype 2 shows the VIP label; any other value clears it.
            if(LoginManager.getUser().getUsertype()==2){
                vip.setText("vip会员");
            }else{
                vip.setText("");
            }
        }else{
            // Same placeholder state as the logout branch of getEvent, so both paths look
            // identical.
            username.setText("尚未登录");
            vip.setText("");
            Glide.with(getActivity())
                    .load(R.mipmap.ic_launcher)
                    .priority(Priority.HIGH)
                    .error(R.mipmap.ic_launcher)
                    .into(userImage);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbinding keeps getEvent from writing to views that have already
        // been released.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
    /**
     * Entries routed through isIntent require login. The VIP agreement, cart, order list,
     * after-sale, guide, agreement, phone and address entries open without a login check.
     */
    @OnClick({R.id.userlay,R.id.vip,R.id.order,R.id.wallet, R.id.rel6, R.id.rel2, R.id.rel3, R.id.setting,
            R.id.rel7,R.id.rel8,R.id.rel9, R.id.rel4, R.id.rel5,R.id.re20,R.id.rel11,R.id.rl_mine_cart,R.id.rel10})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.userlay:
                isIntent(getActivity(),UserEdit.class);
                break;
            case R.id.vip:
                Intent intent3=new Intent(getActivity(), WebViewActivity.class);
                intent3.putExtra("url","site/vip-agreement");
                intent3.putExtra("title","VIP用户协议");
                getActivity().startActivity(intent3);
                break;
            case R.id.order:
                isIntent(getActivity(),MyOrder.class);
                break;
            case R.id.wallet:
                isIntent(getActivity(),MyWallet.class);
                break;
            case R.id.setting:
                isIntent(getActivity(),MeSet.class);
                break;
            case R.id.rel6:
                isIntent(getActivity(),MyBill.class);
                break;
            case R.id.rel2:
                isIntent(getActivity(),Share.class);
                break;
            case R.id.rel3:
                isIntent(getActivity(),MyCoupon.class);
                break;
            case R.id.rl_mine_cart://购物车
                Intent intent_cart = new Intent(getActivity(), ShopCartActivity.class);
                startActivity(intent_cart);
                break;
            case R.id.rel11://订单
                Intent intent11 = new Intent(getActivity(), OrderListActivity.class);
                startActivity(intent11);
                break;
            case R.id.rel10://售后
                Intent intent10 = new Intent(getActivity(), AfterSaleListActivity.class);
                startActivity(intent10);
                break;
            case R.id.rel4:
                isIntent(getActivity(),MyInvest.class);
                break;
            case R.id.rel5:
                isIntent(getActivity(),MyBuildeStation.class);
                break;
            case R.id.rel7:
                Intent intent=new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url","site/use-method");
                intent.putExtra("title","用户指南");
                getActivity().startActivity(intent);
                break;
            case R.id.rel8:
                // The number comes from a string resource and is shown in the dialog for
                // confirmation before dialing.
                phonedialog(getActivity().getResources().getString(R.string.yatu_call));
                break;
            case R.id.rel9:
                Intent intent2=new Intent(getActivity(), WebViewActivity.class);
                intent2.putExtra("url","site/agreement");
                intent2.putExtra("title","使用协议");
                getActivity().startActivity(intent2);
                break;
            case R.id.re20://地址
                Intent intent_rel10 = new Intent(getActivity(), HarvestAddressActivity.class);
                intent_rel10.putExtra("isMe",1);
                getActivity().startActivity(intent_rel10);
                break;
        }


    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself,
     * so this code needs no call permission. s is final because the callback captures it.
     */
    private void phonedialog(final String s) {
        new MaterialDialog.Builder(getActivity())
                .title("拨打")
                .content(s)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + s);
                            intent.setData(data);
                            startActivity(intent);
                        } else if (which == DialogAction.NEGATIVE) {

                        }
                    }
                })
                .show();
    }

    /**
     * Same gate as HomePage's isIntent: when the user is logged out, LoginActivity starts without
     * any reference to toclass, so after logging in the user has to tap the entry again.
     */
    private void isIntent(Context context, Class toclass) {
        if (!LoginManager.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, toclass);
            context.startActivity(intent);
        }
    }
}
