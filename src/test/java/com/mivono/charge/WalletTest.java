/*
 * Drives the wallet screens under Robolectric against Backend. Each test starts from
 * Backend.newUser(), builds an activity, and polls with Backend.waitFor, because loads and pay
 * queries finish asynchronously. Pay outcomes come from Backend.hook("markPaid", order number) and
 * from calling zhifuFinish or WXPayEntryActivity.onResp directly. DcManager's static order number
 * and pay position carry the current order from the top-up screen to those callbacks. Results are
 * read from the latest toast, from isFinishing and from the next started activity.
 */
package com.mivono.charge;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mivono.charge.actvitys.MyWallet;
import com.mivono.charge.actvitys.WalletCharge;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.DcManager;
import com.mivono.charge.wxapi.WXEntryActivity;
import com.mivono.charge.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the wallet, its top-up and the WeChat pay result. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** A tap, then the looper runs once: ButterKnife's click listeners take one tap per frame. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) throws Exception {
        // This polls until the newest toast reads exactly text. A toast with the same text that is
        // already showing satisfies it at once, so it can only tell a new result from one whose
        // text differs.
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walletShowsTheBalanceAndOpensTopUp() throws Exception {
        Backend.newUser();
        MyWallet wallet = Robolectric.buildActivity(MyWallet.class, new Intent()).setup().get();
        final TextView money = (TextView) wallet.findViewById(R.id.money);
        // A new user's balance reads 100.00 once it has loaded. It is polled rather than asserted
        // at once because the value arrives after setup.
        Backend.waitFor(() -> "100.00".equals(money.getText().toString()));
        click(wallet.findViewById(R.id.chargemoney));
        assertEquals(WalletCharge.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownSessionSendsTheWalletToLogin() throws Exception {
        Backend.newUser();
        // This replaces the stored session with one the server does not know, so the wallet's
        // first request is refused.
        LoginManager.getUser().setSession_id("expired");
        MyWallet wallet = Robolectric.buildActivity(MyWallet.class, new Intent()).setup().get();
        // The redirect to login happens only when the refused response arrives, so the test waits
        // for the finish and then checks the toast and the started activity.
        Backend.waitFor(wallet::isFinishing);
        assertEquals("账号已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens WalletCharge, waits for the preset amounts, chooses the first and the pay method. */
    private static WalletCharge chargeWith(int radio) throws Exception {
        WalletCharge charge = Robolectric.buildActivity(WalletCharge.class, new Intent()).setup().get();
        final RecyclerView amounts = (RecyclerView) charge.findViewById(R.id.recylerview);
        // The preset amounts are filled in asynchronously, so there is no child to click until the
        // list has been populated.
        Backend.waitFor(() -> amounts.getChildCount() > 0);
        click(charge.findViewById(radio));
        // This always picks the first preset, which the Alipay test shows is 50元.
        click(amounts.getChildAt(0));
        return charge;
    }

    @Test
    public void topUpByAlipayIsQueriedAndCreditsTheWallet() throws Exception {
        Backend.newUser();
        WalletCharge charge = Robolectric.buildActivity(WalletCharge.class, new Intent()).setup().get();
        final RecyclerView amounts = (RecyclerView) charge.findViewById(R.id.recylerview);
        Backend.waitFor(() -> amounts.getChildCount() > 0);
        assertEquals("50元", ((TextView) amounts.getChildAt(0).findViewById(R.id.txt)).getText().toString());
        // nothing chosen: the pay method is asked first, then the amount
        click(charge.findViewById(R.id.btn_pay));
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(charge.findViewById(R.id.radio_zhi));
        click(charge.findViewById(R.id.btn_pay));
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

        // This is the order number from any earlier order, possibly null. The wait below needs a
        // new, non-null number, so an old order is not mistaken for this one.
        String before = DcManager.getOrder_no();
        click(amounts.getChildAt(0));
        click(charge.findViewById(R.id.btn_pay));
        // the order is made; the Alipay SDK here answers unpaid
        Backend.waitFor(() -> DcManager.getOrder_no() != null && !DcManager.getOrder_no().equals(before));
        waitForToast("支付已经取消");
        // The order number doubles as the log id that the markPaid hook marks on the server.
        String logId = DcManager.getOrder_no();

        // the status query that follows Alipay's success reads the server's record
        charge.zhifuFinish();
        // The server record is still unpaid, so the status query reports failure and the top-up
        // screen stays open.
        waitForToast("支付失败");
        assertTrue((Boolean) Backend.hook("markPaid", logId));
        charge.zhifuFinish();
        waitForToast("支付成功");
        assertTrue(charge.isFinishing());

        MyWallet wallet = Robolectric.buildActivity(MyWallet.class, new Intent()).setup().get();
        final TextView money = (TextView) wallet.findViewById(R.id.money);
        Backend.waitFor(() -> money.getText().length() > 0);
        // 100.00 at the start plus the 50元 preset gives 150.00, which shows that the paid record
        // credited the wallet exactly once.
        assertEquals("150.00", money.getText().toString());
    }

    @Test
    public void weChatPayResultChecksTheStatusAndClosesTopUp() throws Exception {
        Backend.newUser();
        WalletCharge charge = chargeWith(R.id.radio_wei);
        String before = DcManager.getOrder_no();
        click(charge.findViewById(R.id.btn_pay));
        Backend.waitFor(() -> DcManager.getOrder_no() != null && !DcManager.getOrder_no().equals(before));
        // Choosing WeChat leaves pay position 1 in DcManager.
        assertEquals(1, DcManager.getPay_position());

        // The entry is built without extras. It finds the order only through DcManager's static
        // order number, as the unknown-record case below shows.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        PayResp resp = new PayResp();
        // In the WeChat SDK, 0 is ERR_OK. The same response object is sent again after each change
        // on the server side.
        resp.errCode = 0;
        entry.onResp(resp);
        waitForToast("支付失败");
        assertFalse(charge.isFinishing());

        // The hook's result is not checked here. The success toast and the finish that follow are
        // the proof.
        Backend.hook("markPaid", DcManager.getOrder_no());
        entry.onResp(resp);
        waitForToast("支付成功");
        assertTrue(charge.isFinishing());

        // an unknown record, and the user's cancel
        DcManager.setOrder_no("P00000000000000");
        entry.onResp(resp);
        waitForToast("没有此单据");
        resp.errCode = -2;
        entry.onResp(resp);
        // -2 is ERR_USER_CANCEL. The toast is asserted with no wait, so a cancel is reported
        // straight from errCode without a status query.
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareResultsAreShown() throws Exception {
        // No user is set up here, because share results are toasted straight from errCode.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        // The entry finishes itself after reporting a share result.
        assertTrue(entry.isFinishing());
    }
}
