/*
 * Exercises the charging-order, invoice, coupon and withdrawal screens under Robolectric against
 * Backend, each test starting from Backend.newUser so earlier tests leave no rows behind. The
 * invoice tests open MyOrder and wait for its list to load. They then select orders or tap a row
 * to start BillApply, replay the recorded intent into a real BillApply and fill its fields step by
 * step so that each validation toast appears in turn before the apply succeeds. billCount then
 * opens MyBill afresh to confirm the new invoices. The coupon and withdrawal tests only check that
 * the lists fill or the screens start.
 */
package com.mivono.charge;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivono.charge.actvitys.BillApply;
import com.mivono.charge.actvitys.MyBill;
import com.mivono.charge.actvitys.MyCoupon;
import com.mivono.charge.actvitys.MyOrder;
import com.mivono.charge.actvitys.WithdrawDepositActivity;
import com.mivono.charge.actvitys.WithdrawalSuccessActivity;
import com.mivono.charge.mode.MyOrderMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.mivono.charge.WalletTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: charging orders, invoices (BillApply, MyBill), coupons, and the withdrawal screens. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /** A pull up on a pull-to-refresh layout whose content is at its end: load more. */
    static void pullUp(View layout) {
        // All three events share the downTime t, so the layout treats them as one gesture, with
        // the move and the lift 50 and 60 ms after the press.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        // The finger travels from y=600 to y=100, an upward drag of 500 px, which is what asks the
        // layout for its next page.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static void setText(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** MyBill's rows, each one shown as under review. */
    private static int billCount() throws Exception {
        // A new MyBill is built on every call, so the count reflects the backend after the apply
        // and not a list loaded earlier.
        MyBill bills = Robolectric.buildActivity(MyBill.class, new Intent()).setup().get();
        final ListView list = (ListView) bills.findViewById(R.id.listview);
        // The adapter is filled asynchronously; reading it before this wait could meet a null
        // adapter or zero rows.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        // Only row 0 is inspected for its state; the returned count lets callers match the number
        // of invoices made, 2 in the multi-order test and 1 in the single-row test.
        assertEquals("审核中", ((TextView) row.findViewById(R.id.state)).getText().toString());
        return list.getAdapter().getCount();
    }

    @Test
    public void chosenOrdersGetAPersonalInvoice() throws Exception {
        Backend.newUser();
        MyOrder orders = Robolectric.buildActivity(MyOrder.class, new Intent()).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.listview);
        // Waiting for exactly 4 rows, rather than any, keeps the later checks from running against
        // a half-filled list.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // the second page is empty
        pullUp(orders.findViewById(R.id.pullToRefreshLayout));
        // The toast marks the return of the second-page request; the count check after it shows
        // that the empty page added no rows.
        Backend.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getAdapter().getCount());

        TextView apply = (TextView) orders.findViewById(R.id.page_skip_button);
        // The first click puts the list into selection mode and relabels the button; the second,
        // with nothing checked yet, only shows a toast and starts no activity.
        click(apply);
        assertEquals("去申请", apply.getText().toString());
        click(apply);
        assertEquals("你还没有选择开发票的订单！", ShadowToast.getTextOfLatestToast());
        // the newest order is the unpaid one; the next two are paid
        View row1 = list.getAdapter().getView(1, null, list);
        View row2 = list.getAdapter().getView(2, null, list);
        click(row1.findViewById(R.id.check));
        click(row2.findViewById(R.id.check));
        click(apply);
        // getNextStartedActivity takes the intent Robolectric recorded from the third click; the
        // two checked orders travel in its selectedList extra.
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(BillApply.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getStringArrayListExtra("selectedList").size());

        // Building BillApply from the recorded intent gives it the same selectedList the order
        // screen sent.
        BillApply bill = Robolectric.buildActivity(BillApply.class, next).setup().get();
        setText(bill, R.id.pname, "张三");
        click(bill.findViewById(R.id.apply));
        // With only the name filled, the completeness check fails before any format check runs.
        assertEquals("请补全正确信息", ShadowToast.getTextOfLatestToast());
        setText(bill, R.id.idcard, "110105194912310021");
        click(bill.findViewById(R.id.apply));
        // This 18-digit number is refused by the format check; the same number ending in X passes
        // it.
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        setText(bill, R.id.idcard, "11010519491231002X");
        click(bill.findViewById(R.id.apply));
        // The activity finishes as soon as the apply is sent, while the success toast arrives
        // later, so the toast is waited for rather than asserted.
        assertTrue(bill.isFinishing());
        Backend.waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, billCount());
    }

    @Test
    public void oneOrderGetsACompanyInvoiceFromItsRow() throws Exception {
        Backend.newUser();
        MyOrder orders = Robolectric.buildActivity(MyOrder.class, new Intent()).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.listview);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Tapping a row's bill_state starts BillApply straight away with only that row's order_no,
        // without the selection mode.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.bill_state));
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(Collections.singletonList(((MyOrderMode) list.getAdapter().getItem(1)).getOrder_no()),
                next.getStringArrayListExtra("selectedList"));

        BillApply bill = Robolectric.buildActivity(BillApply.class, next).setup().get();
        // Choosing the company type makes the company block visible; its fields are the ones
        // validated from here on.
        click(bill.findViewById(R.id.bill_company));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.company).getVisibility());
        setText(bill, R.id.cname, "成都某某科技有限公司");
        setText(bill, R.id.shuihao, "91510100MA61234567");
        setText(bill, R.id.caddress, "成都市高新区天府大道1号");
        setText(bill, R.id.cphone, "02888888888");
        setText(bill, R.id.cbank, "招商银行成都分行");
        click(bill.findViewById(R.id.apply));
        // cbankuser is still empty, so the form counts as incomplete.
        assertEquals("请补全正确信息", ShadowToast.getTextOfLatestToast());
        setText(bill, R.id.cbankuser, "6225880000000000");
        click(bill.findViewById(R.id.apply));
        // Every field is filled now, so the phone-format check runs and refuses the landline-style
        // cphone; the mobile number given next lets the apply through.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        setText(bill, R.id.cphone, "13800000000");
        click(bill.findViewById(R.id.apply));
        Backend.waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, billCount());
    }

    @Test
    public void couponsAreListed() throws Exception {
        Backend.newUser();
        MyCoupon coupons = Robolectric.buildActivity(MyCoupon.class, new Intent()).setup().get();
        final ListView list = (ListView) coupons.findViewById(R.id.listview);
        // The new user's coupon list holds two entries, and the first shows a value of 10.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("¥10", ((TextView) row.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void withdrawalScreensOpen() throws Exception {
        // setup() runs the lifecycle through resume; a non-null result means neither screen threw
        // while starting with an empty intent.
        assertNotNull(Robolectric.buildActivity(WithdrawDepositActivity.class, new Intent()).setup().get());
        assertNotNull(Robolectric.buildActivity(WithdrawalSuccessActivity.class, new Intent()).setup().get());
    }
}
