/*
 * Gives the app's pages shared helpers: a centred toast, view lookup, the permission request and
 * the two payment calls. The payment calls cast the host to BaseActivity and hand the work over,
 * so a page that uses them must be hosted by one. A static field records, through setFragment, the
 * page added most recently.
 */
package com.mivono.charge.fragments;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mivono.charge.ChargeApp;
import com.mivono.charge.actvitys.BaseActivity;
import com.yanzhenjie.permission.AndPermission;

/**
 * Base for the app's pages: toasts, the runtime permission request, view lookup in the page's
 * view, and payment.
 */
public class BaseFragment extends Fragment {

    /**
     * The page MainActivity added most recently. It is set inside the adding transaction, before
     * the page is attached, so it only records the page.
     */
    private static BaseFragment fragment;

    /**
     * The field is static, so this one record is shared by every page and outlives each of them.
     */
    public static void setFragment(BaseFragment fragment) {
        BaseFragment.fragment = fragment;
    }

    /**
     * 弹窗吐司
     */
    public void toastMessage(String text) {
        // The toast is built from ChargeApp's context, not the host activity's, so it does not
        // depend on getActivity().
        Toast toast = Toast.makeText(ChargeApp.context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Looks the id up in this page's view.
     */
    public View findViewById(int id) {
        // Works only after onCreateView has returned a view, because the lookup goes through
        // getView().
        return getView().findViewById(id);
    }

    /**
     * 获取所有需要的权限, the same six as BaseActivity.requestSomePermission.
     */
    protected void requestSomePermission() {
        // The request is sent only when at least one of the six permissions is missing, and then
        // it asks for all six together under request code 100.
        if (!(AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && AndPermission.hasPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                && AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                && AndPermission.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)
                && AndPermission.hasPermission(getActivity(), Manifest.permission.CAMERA)
                && AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION))) {
            AndPermission.with(this)
                    .requestCode(100)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .send();
        }
    }

    /**
     * 支付宝支付, handed on to the host screen, which passes a finished payment on to the page's
     * zhifuFinish().
     */
    public void pay(String orderInfo) {
        ((BaseActivity) getActivity()).pay(orderInfo);
    }

    /**
     * 微信支付, handed on to the host screen. The result arrives in WXPayEntryActivity.
     */
    public void WeChatPay(String prepay_id, String sign, String nonce_str, String partnerid, String appid, String timestamp) {
        ((BaseActivity) getActivity()).WeChatPay(prepay_id, sign, nonce_str, partnerid, appid, timestamp);
    }

    /**
     * 支付宝支付成功后的回调，子类按需重写
     */
    public void zhifuFinish() {
    }
}
