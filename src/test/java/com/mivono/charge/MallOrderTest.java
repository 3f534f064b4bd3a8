/*
 * Tests mall orders end to end: orders are created straight through the API with placeOrder, moved
 * to paid or shipped through Backend hooks, and then inspected through OrderListActivity's state
 * tabs. tab switches the ViewPager page and finds that page's fragment by class to reach its list,
 * and count reports the adapter size. The tests then check rows, buttons, toasts and the
 * activities they start. picture and picked build an image-picker result so that review and refund
 * photos can be uploaded without a real picker. The tall screen qualifier lets rows be laid out as
 * children, which the getChildCount waits depend on.
 */
package com.mivono.charge;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.mivono.charge.actvitys.AfterSaleDetailActivity;
import com.mivono.charge.actvitys.AfterSaleListActivity;
import com.mivono.charge.actvitys.LogisticsActivty;
import com.mivono.charge.actvitys.MallEvaluateActivity;
import com.mivono.charge.actvitys.OrderListActivity;
import com.mivono.charge.actvitys.RefundActivity;
import com.mivono.charge.fragments.orderlist.AllFragment;
import com.mivono.charge.fragments.orderlist.DropshipFragment;
import com.mivono.charge.fragments.orderlist.EvaluateFragment;
import com.mivono.charge.fragments.orderlist.PaymentFragment;
import com.mivono.charge.fragments.orderlist.ReceivingFragment;
import com.mivono.charge.mode.DcManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static com.mivono.charge.CartTest.addAddress;
import static com.mivono.charge.CartTest.call;
import static com.mivono.charge.CartTest.popup;
import static com.mivono.charge.CartTest.row;
import static com.mivono.charge.CartTest.rowText;
import static com.mivono.charge.CartTest.tap;
import static com.mivono.charge.CartTest.text;
import static com.mivono.charge.CartTest.toast;
import static com.mivono.charge.CartTest.topUp;
import static com.mivono.charge.CartTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 11: mall orders by state, logistics, reviews, refunds and the after-sale records, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class MallOrderTest {

    /** An order as ConfirmOrderActivity places it (purchase, then confirm); returns order_id and order_no. */
    static String[] placeOrder(String proNo, int num, int addressId) throws Exception {
        // purchase returns a pending order whose id sits at list.pro_msg[0].order_id;
        // confirm-order binds it to the address and returns an order_no array, of which only the
        // first entry is kept, one product per call.
        JSONObject pre = call("mall-order/purchase", "pro_num[]", num, "pro_no[]", proNo);
        String orderId = pre.getJSONObject("list").getJSONArray("pro_msg").getJSONObject(0).getString("order_id");
        JSONObject done = call("mall-order/confirm-order", "address_id", addressId, "order_id[]", orderId, "message[]", "");
        return new String[]{orderId, done.getJSONArray("order_no").getString(0)};
    }

    /** Paid with Alipay, the payment settled through the stand-in's hook. */
    static void pay(String orderNo) throws Exception {
        // The recharge answers with a log_id, and that, not the order_no, is what the markPaid
        // hook settles.
        String logId = call("user/recharge", "paytype", 1, "money", 0, "for_use", 2, "order_no[]", orderNo).getString("log_id");
        Backend.hook("markPaid", logId);
    }

    static void ship(String orderId) throws Exception {
        // markShipped takes the numeric order id, so an orderId that isn't an integer throws
        // NumberFormatException here.
        Backend.hook("markShipped", Integer.parseInt(orderId));
    }

    /** The order list of the tab showing this fragment class. */
    static RecyclerView tab(OrderListActivity orders, int index, Class<? extends Fragment> type) {
        ((ViewPager) orders.findViewById(R.id.view_pager)).setCurrentItem(index);
        // Idling the main looper lets the ViewPager create and attach the fragment for the new
        // page; without it that fragment may have no view yet.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // The first attached fragment of the class is used, and its view is expected to
                // exist once the looper is idle.
                return (RecyclerView) f.getView().findViewById(R.id.listview);
            }
        }
        // Reached only when no fragment of that class is attached; the message names the class.
        throw new AssertionError(type.getSimpleName());
    }

    static int count(RecyclerView list) {
        // -1 for a missing adapter keeps a wait for count == 0 from passing before the list has
        // loaded at all.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static File picture() throws Exception {
        File file = File.createTempFile("pick", ".png");
        // A 40 by 40 PNG written to a temp file gives the picker result a real path to upload.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** What the image picker returns for one picked file. */
    static Intent picked(File file) {
        // Only path is set; the single item is wrapped in a list under EXTRA_RESULT_ITEMS, the
        // extra the picker's result carries.
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        return new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
    }

    @Test
    public void payCancelAndDeleteOnTheAllTab() throws Exception {
        Backend.newUser();
        int address = addAddress("钱七");
        placeOrder("GLS-B2-GY", 1, address);
        placeOrder("SUN-S2-RD", 1, address);
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final RecyclerView list = tab(orders, 0, AllFragment.class);
        // Both counts are awaited so that the rows are loaded and also laid out before row() reads
        // them.
        Backend.waitFor(() -> count(list) == 2 && list.getChildCount() == 2);
        // The list is newest first, so row 1 is the first order placed.
        assertEquals("待付款", text(row(list, 1), R.id.order_status_msg));

        // pay the older order (328): the balance of a new user (100) is short, Alipay stays unpaid
        tap(row(list, 1).findViewById(R.id.btn_right));
        tap(popup().findViewById(R.id.radio_balance));
        tap(popup().findViewById(R.id.btn_pay));
        // The balance is too low, so the order stays unpaid and its pay button can be tapped
        // again.
        waitToast("余额不足");
        tap(row(list, 1).findViewById(R.id.btn_right));
        tap(popup().findViewById(R.id.radio_zhi));
        tap(popup().findViewById(R.id.btn_pay));
        waitToast("支付已经取消");
        // After topUp(1000) the balance covers the 328 price, and the same balance path now
        // succeeds.
        topUp(1000);
        tap(row(list, 1).findViewById(R.id.btn_right));
        tap(popup().findViewById(R.id.radio_balance));
        tap(popup().findViewById(R.id.btn_pay));
        waitToast("余额支付成功");
        // The status changes only after the list reloads, so it is waited for.
        Backend.waitFor(() -> rowText(list, 1, R.id.order_status_msg).equals("待发货"));

        // cancel the newer one, then delete it
        tap(row(list, 0).findViewById(R.id.btn_left));
        // btn_ok confirms the cancel popup that btn_left opened.
        tap(popup().findViewById(R.id.btn_ok));
        waitToast("已取消订单");
        Backend.waitFor(() -> rowText(list, 0, R.id.order_status_msg).equals("已取消"));
        // A cancelled order's right button becomes delete, which is what the next tap relies on.
        assertEquals("删除订单", text(row(list, 0), R.id.btn_right));
        tap(row(list, 0).findViewById(R.id.btn_right));
        tap(popup().findViewById(R.id.btn_ok));
        waitToast("已删除订单");
        // Deleting removes the row, taking the count from 2 to 1.
        Backend.waitFor(() -> count(list) == 1);
    }

    @Test
    public void alipayResultReachesTheToPayTab() throws Exception {
        Backend.newUser();
        placeOrder("GLS-B2-GY", 1, addAddress("冯三"));
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final RecyclerView list = tab(orders, 1, PaymentFragment.class);
        Backend.waitFor(() -> count(list) == 1 && list.getChildCount() == 1);
        tap(row(list, 0).findViewById(R.id.btn_right));
        tap(popup().findViewById(R.id.radio_balance));
        tap(popup().findViewById(R.id.btn_pay));
        waitToast("余额不足");
        tap(row(list, 0).findViewById(R.id.btn_right));
        tap(popup().findViewById(R.id.radio_zhi));
        tap(popup().findViewById(R.id.btn_pay));
        waitToast("支付已经取消");
        // the buyer pays in Alipay after all: its success (9000) reaches the screen
        Backend.hook("markPaid", DcManager.getOrder_no());
        // zhifuFinish is called directly, as the Alipay success callback would call it; the
        // now-paid order leaves the to-pay tab, so the count falls to 0.
        orders.zhifuFinish();
        waitToast("支付成功");
        Backend.waitFor(() -> count(list) == 0);
    }

    @Test
    public void tabsByStateAndConfirmReceipt() throws Exception {
        Backend.newUser();
        int address = addAddress("孙八");
        // Three orders end up in three states, unpaid, paid and shipped, so tabs 1 to 3 should
        // each list one.
        placeOrder("GLS-B2-GY", 1, address);
        String[] paid = placeOrder("SUN-S2-RD", 1, address);
        pay(paid[1]);
        String[] shipped = placeOrder("SUN-P1-BK", 1, address);
        pay(shipped[1]);
        ship(shipped[0]);
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();

        final RecyclerView toPay = tab(orders, 1, PaymentFragment.class);
        Backend.waitFor(() -> count(toPay) == 1);
        final RecyclerView toShip = tab(orders, 2, DropshipFragment.class);
        Backend.waitFor(() -> count(toShip) == 1);
        final RecyclerView toReceive = tab(orders, 3, ReceivingFragment.class);
        Backend.waitFor(() -> count(toReceive) == 1 && toReceive.getChildCount() == 1);
        assertEquals("确认收货", text(row(toReceive, 0), R.id.btn_right));
        tap(row(toReceive, 0).findViewById(R.id.btn_right));
        // Confirming receipt moves the order out of tab 3 and into the to-review tab 4.
        waitToast("已收货");
        Backend.waitFor(() -> count(toReceive) == 0);

        final RecyclerView toReview = tab(orders, 4, EvaluateFragment.class);
        Backend.waitFor(() -> count(toReview) == 1 && toReview.getChildCount() == 1);
        tap(row(toReview, 0).findViewById(R.id.btn_right));
        // The to-review row's right button starts MallEvaluateActivity and passes it the shipped
        // order's order_id.
        Intent review = shadowOf(orders).getNextStartedActivity();
        assertEquals(MallEvaluateActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(shipped[0], review.getStringExtra("order_id"));
        // a tab visited again still lists its rows
        final RecyclerView toPayAgain = tab(orders, 1, PaymentFragment.class);
        Backend.waitFor(() -> count(toPayAgain) == 1);
    }

    @Test
    public void logisticsFromTheToReceiveTab() throws Exception {
        Backend.newUser();
        String[] order = placeOrder("SUN-S2-RD", 1, addAddress("周九"));
        pay(order[1]);
        ship(order[0]);
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final RecyclerView list = tab(orders, 3, ReceivingFragment.class);
        Backend.waitFor(() -> count(list) == 1 && list.getChildCount() == 1);
        // The left button of a to-receive row opens the logistics screen for that order.
        tap(row(list, 0).findViewById(R.id.btn_left));
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(LogisticsActivty.class.getName(), intent.getComponent().getClassName());

        LogisticsActivty logistics = Robolectric.buildActivity(LogisticsActivty.class, intent).setup().get();
        final RecyclerView trace = (RecyclerView) logistics.findViewById(R.id.traceRv);
        // The shipped order's trace has three entries.
        Backend.waitFor(() -> count(trace) == 3);
        View root = logistics.getWindow().getDecorView();
        assertEquals("明视眼镜春熙路店", text(root, R.id.store_name));
        assertEquals("明视 运动太阳镜", text(root, R.id.pro_title));
        // newest first
        assertTrue(text(row(trace, 0), R.id.tv_message).startsWith("商家已发货"));
    }

    @Test
    public void reviewStarsTextAndPhoto() throws Exception {
        Backend.newUser();
        String[] order = placeOrder("GLS-T1-BR", 1, addAddress("吴十"));
        pay(order[1]);
        ship(order[0]);
        // Receipt is confirmed through the API, so the order can be reviewed without going through
        // the tabs.
        call("mall-order/confirm-receipt", "order_id", order[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallEvaluateActivity.class)
                .putExtra("order_id", order[0]);
        MallEvaluateActivity evaluate = Robolectric.buildActivity(MallEvaluateActivity.class, intent).setup().get();
        final RecyclerView products = (RecyclerView) evaluate.findViewById(R.id.rv_evaluate);
        Backend.waitFor(() -> count(products) == 1 && products.getChildCount() == 1);
        View product = row(products, 0);
        assertEquals("明视 轻钛近视镜架", text(product, R.id.tv_title));

        RatingBar stars = (RatingBar) product.findViewById(R.id.rb_stars);
        // One left press lowers the bar by one step; the star of 4 read back below is the result.
        stars.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        ((EditText) product.findViewById(R.id.et_comment)).setText("镜架很轻");
        final RecyclerView pics = (RecyclerView) product.findViewById(R.id.rv_img);
        // The first cell of the picture grid is the add cell; tapping it starts ImageGridActivity
        // for a result.
        tap(row(pics, 0));
        ShadowActivity.IntentForResult pick = shadowOf(evaluate).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Once the result is delivered, the grid holds the picked image plus the add cell, hence
        // the count of 2.
        shadowOf(evaluate).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS, picked(picture()));
        Backend.waitFor(() -> count(pics) == 2);

        // pl submits the review; the activity finishes once the reply comes, so the toast is read
        // after that.
        tap(evaluate.findViewById(R.id.pl));
        Backend.waitFor(evaluate::isFinishing);
        assertEquals("评价成功", toast());
        JSONObject comment = call("mall-product/get-product-detail", "pro_no", "GLS-T1-BR")
                .getJSONObject("list").getJSONArray("comment").getJSONObject(0);
        assertEquals("镜架很轻", comment.getString("comment"));
        assertEquals("4", comment.getString("star"));
        assertEquals(1, comment.getJSONArray("comment_img").length());
        // nothing of this order is left to review
        assertEquals(0, call("mall-order/get-mall-order-list", "page", 1, "order_list_status", 3).getJSONArray("list").length());
    }

    @Test
    public void refundWithReasonAndPhotoFromTheToShipTab() throws Exception {
        Backend.newUser();
        // Two units at the 328 price give a maximum refund of 2 × 328 = 656.0, which the refund
        // screen shows.
        String[] order = placeOrder("GLS-B2-GY", 2, addAddress("郑一"));
        pay(order[1]);
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final RecyclerView list = tab(orders, 2, DropshipFragment.class);
        Backend.waitFor(() -> count(list) == 1 && list.getChildCount() == 1
                && ((RecyclerView) row(list, 0).findViewById(R.id.rv_goods)).getChildCount() == 1);
        View goods = row((RecyclerView) row(list, 0).findViewById(R.id.rv_goods), 0);
        assertEquals("退款", text(goods, R.id.btn_pay));
        tap(goods.findViewById(R.id.btn_pay));
        Intent intent = shadowOf(orders).getNextStartedActivity();

        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, intent).setup().get();
        assertEquals("最多656.0元", text(refund.getWindow().getDecorView(), R.id.tv_max));
        // nothing entered, then a reason without an amount: refused
        tap(refund.findViewById(R.id.btn_refund));
        // With no reason and no picture the first check refuses; with a reason but no amount the
        // second one does.
        assertEquals("输入文字或者选择图片", toast());
        ((EditText) refund.findViewById(R.id.reson)).setText("尺寸不合适");
        tap(refund.findViewById(R.id.btn_refund));
        assertEquals("输入退款金额", toast());

        // a photo from the album, a return, an amount
        final RecyclerView pics = (RecyclerView) refund.findViewById(R.id.recyclerView);
        // The picture grid starts with its single add cell.
        Backend.waitFor(() -> pics.getChildCount() == 1);
        tap(row(pics, 0));
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        // The dialog item at position 1 starts the image picker for a result, as the next
        // assertion shows.
        choices.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(refund).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(refund).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS, picked(picture()));
        // Choosing the return option is stored as refund_type 2, checked at the end.
        tap(refund.findViewById(R.id.rl_sales_return));
        ((EditText) refund.findViewById(R.id.prince)).setText("300");
        tap(refund.findViewById(R.id.btn_refund));
        waitToast("申请成功");
        assertTrue(refund.isFinishing());
        // a second application for the same item is refused
        RefundActivity again = Robolectric.buildActivity(RefundActivity.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.reson)).setText("尺寸不合适");
        ((EditText) again.findViewById(R.id.prince)).setText("300");
        // The same intent targets the item that already has a refund, and the backend refuses it.
        tap(again.findViewById(R.id.btn_refund));
        waitToast("申请失败");

        // The list holds one refund, the one applied for above.
        JSONObject row = call("mall-order/get-refund-list").getJSONArray("list").getJSONObject(0);
        JSONObject detail = call("mall-order/get-refund-detail", "refund_id", row.getInt("id")).getJSONObject("list");
        assertEquals(1, detail.getInt("refund_status"));
        assertEquals(2, detail.getInt("refund_type"));
        assertEquals("尺寸不合适", detail.getString("refund_reason"));
        assertEquals(1, detail.getJSONArray("images").length());
    }

    @Test
    public void afterSaleListAndDetailFromTheMeTab() throws Exception {
        Backend.newUser();
        String[] order = placeOrder("SUN-P1-BL", 1, addAddress("王二"));
        pay(order[1]);
        // upload is called directly with null as its first argument and no image, which creates a
        // refund without the screen; the raw JSON reply must contain status 1.
        String reply = RefundActivity.upload(null, "SUN-P1-BL", "颜色不对", order[0], "1", "");
        assertTrue(reply, reply.contains("\"status\":1"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.me_radio));
        // Draining the intents the home tab started makes the next getNextStartedActivity return
        // the one started by rel10.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home tab started
        }
        tap(main.findViewById(R.id.rel10));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AfterSaleListActivity.class.getName(), intent.getComponent().getClassName());

        AfterSaleListActivity afterSale = Robolectric.buildActivity(AfterSaleListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) afterSale.findViewById(R.id.listview);
        Backend.waitFor(() -> count(list) == 1 && list.getChildCount() == 1);
        assertEquals("退款申请中", text(row(list, 0), R.id.tv_refund_status));
        // The list shows the amount as "¥ 419.0", while the detail below shows "¥ 419".
        assertEquals("¥ 419.0", text(row(list, 0), R.id.tv_refund_price));
        tap(row(list, 0).findViewById(R.id.btn_look));
        Intent look = shadowOf(afterSale).getNextStartedActivity();

        // a detail closed before its reply comes is left alone
        Robolectric.buildActivity(AfterSaleDetailActivity.class, look).create().destroy();
        final AfterSaleDetailActivity detail = Robolectric.buildActivity(AfterSaleDetailActivity.class, look).setup().get();
        final View root = detail.getWindow().getDecorView();
        Backend.waitFor(() -> text(root, R.id.refund_reason).equals("颜色不对"));
        assertEquals("退款申请中", text(root, R.id.refund_status));
        // order_no_group shows the refunded order's order_no.
        assertEquals(order[1], text(root, R.id.order_no_group));
        assertEquals("¥ 419", text(root, R.id.refund_sum));
    }
}
