/*
 * Drives the cart, order confirmation, address list and address form screens under Robolectric,
 * and checks both what they show and what the server holds afterwards. Each test starts from
 * Backend.newUser() and seeds data through call(), which posts the same numbered key/value JSON
 * that the screens send, with the current session first. It then builds activities and taps their
 * views. Replies arrive asynchronously, so checks wait on a view or toast condition with
 * Backend.waitFor instead of asserting at once. tap() idles the main looper after every click, so
 * queued work runs before the next step. One screen's result is handed to the next by hand,
 * through the started Intent and receiveResult.
 */
package com.mivono.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivono.charge.actvitys.AddAddressActivity;
import com.mivono.charge.actvitys.ConfirmOrderActivity;
import com.mivono.charge.actvitys.HarvestAddressActivity;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.shop.ShopCartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10: the cart, confirming an order, the address list and the address form, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** Sends one request the way the screens do: session_id first, then the given name/value pairs. */
    static JSONObject call(String path, Object... pairs) throws Exception {
        JSONObject json = new JSONObject();
        json.put("key1", "session_id");
        // LoginManager.getUser() must already hold a user, which each test sets up with
        // Backend.newUser(); with no user this line throws.
        json.put("value1", LoginManager.getUser().getSession_id());
        // The session is always pair 1, so the caller's pairs start at number 2. For ("pro_no",
        // "GLS-T1-BK", "num", 3) the loop writes key2/value2 = pro_no/GLS-T1-BK and key3/value3 =
        // num/3. pairs must alternate name and value; an odd count reads past the end at pairs[i +
        // 1] and throws.
        for (int i = 0; i < pairs.length; i += 2) {
            json.put("key" + (i / 2 + 2), pairs[i]);
            json.put("value" + (i / 2 + 2), pairs[i + 1]);
        }
        return HttpProxy.excuteRequest(path, json, false);
    }

    static int addAddress(String name) throws Exception {
        // Returns the new address's id from the reply's list object. Every address gets the same
        // phone, street and region with is_default 0; only the addressee differs.
        return call("mall-order/add-address", "addressee", name, "phone", "13800001111", "address", "人民路1号",
                "region", "北京市北京市东城区", "is_default", "0").getJSONObject("list").getInt("id");
    }

    /** Balance top-up as the wallet does it (Alipay), paid through the stand-in's hook. */
    static void topUp(int money) throws Exception {
        // The recharge reply's log_id names the pending payment. The hook marks that payment paid,
        // so the balance rises without any payment screen.
        String logId = call("user/recharge", "paytype", 1, "money", money, "for_use", 1).getString("log_id");
        Backend.hook("markPaid", logId);
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws there. Callers first wait for getChildCount, or use rowText instead.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a view in a row, or "" while the row is not laid out. */
    static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returning "" instead of failing lets waitFor keep polling a row that the list is
        // rebinding and that briefly has no holder.
        return holder == null ? "" : text(holder.itemView, id);
    }

    static void click(View row, int id) {
        tap(row.findViewById(id));
    }

    /** A click, then the main looper runs (ButterKnife lets the next click through after it). */
    static void tap(View view) {
        view.performClick();
        // Running the looper after the click lets posted work, such as toasts, dialogs and adapter
        // updates, happen before the test reads the screen or taps again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(final String text) throws Exception {
        // This passes once the latest toast equals text. An identical earlier toast still counts
        // as the latest and satisfies it at once, which is why the quantity-0 edit below counts
        // toasts instead.
        Backend.waitFor(() -> text.equals(toast()));
    }

    static View popup() {
        // getLatestPopupWindow is null if no popup has been shown, and this line then throws. A
        // popup must be open, as after the edit icon or the confirm button.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    /** Lays out a view that the test holds outside a window (a popup's content). */
    static void layout(View view) {
        // Content held outside a window is never laid out on its own, so its RecyclerView has no
        // view holders. Measuring it to exactly 720 wide and at most 1280 tall, then laying it out
        // at the measured height, gives the colour list real rows to tap.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    @Test
    public void cartSelectEditDeleteAndCheckout() throws Exception {
        // The glasses line (3 items, store 2) and the lease line (1 item, store 1) belong to
        // different stores, so the cart shows two rows, each with its own header.
        Backend.newUser();
        call("mall-product/add-shop-cart", "pro_no", "GLS-T1-BK", "num", 3, "store_id", 2);
        call("mall-product/add-shop-cart", "pro_no", "LEASE-E1-RD", "num", 1, "store_id", 1);
        final ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) cart.findViewById(R.id.rlv_shopcart);
        Backend.waitFor(() -> list.getChildCount() == 2);
        // two stores: each line under its own store header
        assertEquals("明视眼镜春熙路店", text(row(list, 0), R.id.store_name));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.rl_ShopCartHeader).getVisibility());

        // Select-all checks both lines, for 1693.00 in total. Unchecking the lease line leaves
        // 1494.00 for the 3 glasses, so that line contributed 1693.00 − 1494.00 = 199.00.
        tap(cart.findViewById(R.id.tv_shopcart_addselect));
        Backend.waitFor(() -> text(cart.getWindow().getDecorView(), R.id.tv_shopcart_totalprice).equals("总价：¥ 1693.00"));
        click(row(list, 1), R.id.tv_item_shopcart_clothselect);
        Backend.waitFor(() -> text(cart.getWindow().getDecorView(), R.id.tv_shopcart_totalnum).equals("共1件商品"));
        assertEquals("总价：¥ 1494.00", text(cart.getWindow().getDecorView(), R.id.tv_shopcart_totalprice));

        // edit the glasses line: the popup starts from its quantity, offers each colour once
        click(row(list, 0), R.id.iv_fix);
        // The colour list fills from a request, so its size is awaited before the popup is read;
        // two entries means each colour appears once.
        Backend.waitFor(() -> cart.color_picList.size() > 0);
        assertEquals(2, cart.color_picList.size());
        View pop = popup();
        assertEquals("3", text(pop, R.id.tv_num));
        final RecyclerView colours = (RecyclerView) pop.findViewById(R.id.listview);
        layout(pop);
        // Position 1 in the colour list is a colour whose price starts with 518. One tap on
        // increase takes the quantity from 3 to 4, and btn_edit sends it.
        tap(colours.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(text(pop, R.id.price).startsWith("518"));
        tap(pop.findViewById(R.id.iv_increase));
        tap(pop.findViewById(R.id.btn_edit));
        waitToast("修改成功");
        // rowText polls because the cart reloads after the edit. Row 0 then shows x4 and the
        // colour 棕色 chosen above.
        Backend.waitFor(() -> rowText(list, 0, R.id.num).equals("x4"));
        assertEquals("棕色", text(row(list, 0), R.id.color));
        // 0 typed in the quantity dialog keeps the quantity
        click(row(list, 0), R.id.iv_fix);
        Backend.waitFor(() -> cart.color_picList.size() > 0);
        tap(popup().findViewById(R.id.tv_num));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_num)).setText("0");
        // Confirming 0 in the quantity dialog must leave the popup's quantity as it was, so the
        // save that follows changes nothing.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Pbutton));
        // The latest toast still reads 修改成功 from the previous edit, so waitToast would pass at
        // once. Counting shown toasts waits for this edit's own toast instead.
        final int toasts = ShadowToast.shownToastCount();
        tap(popup().findViewById(R.id.btn_edit));
        Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("修改成功", toast());
        // Waiting on row 1 lets the reload finish. Row 0 still showing x4 means the quantity
        // stayed 4.
        Backend.waitFor(() -> rowText(list, 1, R.id.num).equals("x1"));
        assertEquals("x4", rowText(list, 0, R.id.num));

        // delete the second line
        click(row(list, 1), R.id.tv_delete);
        waitToast("删除成功");
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // get-shop-cart-list groups lines under their store. One entry left means the lease line's
        // store is gone from the server's cart as well.
        assertEquals(1, call("mall-product/get-shop-cart-list").getJSONArray("list").length());

        // checkout needs a selected line
        tap(cart.findViewById(R.id.tv_shopcart_submit));
        assertEquals("暂无商品", toast());
        tap(cart.findViewById(R.id.tv_shopcart_addselect));
        Backend.waitFor(() -> text(cart.getWindow().getDecorView(), R.id.tv_shopcart_totalnum).equals("共1件商品"));
        tap(cart.findViewById(R.id.tv_shopcart_submit));
        // The started Intent carries parallel lists of product numbers and quantities. The edited
        // line is now GLS-T1-BR with 4 items, flag is 1, and the cart finishes itself.
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("GLS-T1-BR"), next.getStringArrayListExtra("selectedPro_noList"));
        assertEquals(Arrays.asList("4"), next.getStringArrayListExtra("selectedPro_numList"));
        assertEquals(1, next.getIntExtra("flag", 0));
        assertTrue(cart.isFinishing());
    }

    @Test
    public void aCartEmptiedElsewhereShowsNoRowsOnReturn() throws Exception {
        Backend.newUser();
        call("mall-product/add-shop-cart", "pro_no", "GLS-T1-BK", "num", 1, "store_id", 2);
        // The controller is kept so that the same activity can be paused and resumed later.
        ActivityController<ShopCartActivity> controller = Robolectric.buildActivity(ShopCartActivity.class).setup();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rlv_shopcart);
        Backend.waitFor(() -> list.getChildCount() == 1);
        JSONArray stores = call("mall-product/get-shop-cart-list").getJSONArray("list");
        // The cart id comes from the first product of the first store in the list reply. Deleting
        // it through the API leaves the open screen stale.
        call("mall-product/del-shop-cart-pro", "cart_id", stores.getJSONObject(0).getJSONArray("pro_msg").getJSONObject(0).getInt("cart_id"));
        // Only the resume, not a tap, makes the screen ask again, so the empty reply must clear
        // its rows.
        controller.pause().resume();
        Backend.waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void confirmOrderWithAnAddressAndPayByBalance() throws Exception {
        Backend.newUser();
        // These extras have the shape the cart's checkout sends: product numbers and quantities as
        // parallel string lists, plus flag 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        intent.putExtra("selectedPro_noList", new ArrayList<>(Arrays.asList("GLS-B2-GY", "LEASE-E1-RD")));
        intent.putExtra("selectedPro_numList", new ArrayList<>(Arrays.asList("1", "2")));
        intent.putExtra("flag", 1);
        final ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        final View root = confirm.getWindow().getDecorView();
        final RecyclerView shops = (RecyclerView) confirm.findViewById(R.id.rv_shop);
        // The adapter is set only once the reply arrives, so it is checked for null before the two
        // store rows are counted.
        Backend.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 2);
        assertEquals("¥ 726.0", text(root, R.id.tv_all_sum));

        // no address yet: confirming is refused
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_add_address).getVisibility());
        // With no address chosen, the confirm button only toasts 请先添加收货地址.
        tap(confirm.findViewById(R.id.btn_confirm));
        assertEquals("请先添加收货地址", toast());

        // choose one on the address list
        addAddress("张三");
        // The address list is started from the confirm screen. Building it from that same Intent
        // keeps whatever extras the confirm screen set.
        tap(confirm.findViewById(R.id.tv_add_address));
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        HarvestAddressActivity addresses = Robolectric.buildActivity(HarvestAddressActivity.class, pick).setup().get();
        final RecyclerView rows = (RecyclerView) addresses.findViewById(R.id.rv_address);
        Backend.waitFor(() -> rows.getChildCount() == 1);
        click(row(rows, 0), R.id.rl_all);
        // Results are not passed between activities by themselves here. The list's result Intent
        // is handed to the confirm screen through receiveResult, which fills the name row.
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("张三", text(root, R.id.tv_name));

        ((EditText) row(shops, 0).findViewById(R.id.et_message)).setText("周末送");
        tap(confirm.findViewById(R.id.btn_confirm));
        // The payment popup appears only after the order request replies, so the test waits for it
        // to exist.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View pay = popup();
        tap(pay.findViewById(R.id.btn_pay));
        assertEquals("请选择支付方式", toast());
        tap(pay.findViewById(R.id.radio_balance));
        // a new user's balance (100) is short: the refusal is told
        tap(pay.findViewById(R.id.btn_pay));
        waitToast("余额不足");
        // topUp adds 1000 to the balance. The same button on the same popup, pressed again, now
        // succeeds.
        topUp(1000);
        tap(pay.findViewById(R.id.btn_pay));
        waitToast("余额支付成功");

        // both store orders are paid (待发货), with the message on the first
        JSONArray paid = call("mall-order/get-mall-order-list", "page", 1, "order_list_status", 1).getJSONArray("list");
        assertEquals(2, paid.length());
        assertEquals("周末送", paid.getJSONObject(1).getString("message"));
        // Paying also emptied the server's cart.
        assertEquals(0, call("mall-product/get-shop-cart-list").getJSONArray("list").length());

        // the next order starts with that address chosen
        ConfirmOrderActivity again = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        Backend.waitFor(() -> text(again.getWindow().getDecorView(), R.id.tv_name).equals("张三"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_address_info).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.tv_add_address).getVisibility());
    }

    @Test
    public void addressListScrolledWhileItReloads() throws Exception {
        Backend.newUser();
        // Ten addresses make the list long enough to scroll down to position 9.
        for (int i = 0; i < 10; i++) {
            addAddress("赵" + i);
        }
        ActivityController<HarvestAddressActivity> made = Robolectric.buildActivity(HarvestAddressActivity.class).setup();
        final RecyclerView rows = (RecyclerView) made.get().findViewById(R.id.rv_address);
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
        rows.scrollToPosition(9);
        Backend.waitFor(() -> rows.findViewHolderForAdapterPosition(9) != null);
        // back on the screen it reloads: a scroll before the reply binds no row of the emptied list
        made.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        rows.scrollBy(0, -2000);
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 10);
    }

    @Test
    public void addressListPickAndDelete() throws Exception {
        Backend.newUser();
        final int first = addAddress("李四");
        addAddress("王五");
        HarvestAddressActivity addresses = Robolectric.buildActivity(HarvestAddressActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) addresses.findViewById(R.id.rv_address);
        Backend.waitFor(() -> rows.getChildCount() == 2);
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.btn_def).getVisibility());

        // The wait checks both the adapter count and the laid-out children, so row(rows, 0) is not
        // read in the middle of a rebind. The row left is 李四.
        click(row(rows, 1), R.id.tv_delete);
        waitToast("删除成功");
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("李四", text(row(rows, 0), R.id.tv_name));

        // Without isMe the list works as a picker. A row tap finishes it with RESULT_OK, the
        // address id, and the address text built as region then street: 北京市北京市东城区 + 人民路1号.
        click(row(rows, 0), R.id.rl_all);
        assertTrue(addresses.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        Intent result = shadowOf(addresses).getResultIntent();
        assertEquals(first, result.getIntExtra("address_id", -1));
        assertEquals("北京市北京市东城区人民路1号", result.getStringExtra("address"));

        // from the me tab (isMe 1) a row opens the form to edit it
        Intent me = new Intent(RuntimeEnvironment.getApplication(), HarvestAddressActivity.class).putExtra("isMe", 1);
        HarvestAddressActivity mine = Robolectric.buildActivity(HarvestAddressActivity.class, me).setup().get();
        final RecyclerView mineRows = (RecyclerView) mine.findViewById(R.id.rv_address);
        Backend.waitFor(() -> mineRows.getChildCount() == 1);
        click(row(mineRows, 0), R.id.rl_all);
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(first, edit.getIntExtra("address_id", -1));
    }

    @Test
    public void addAndEditAddressWithRegionPicker() throws Exception {
        Backend.newUser();
        // Without address_id the form starts empty, and saving adds a new address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
                .putExtra("title", "新增地址").putExtra("isMe", 1);
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.phone)).setText("13912345678");
        ((EditText) form.findViewById(R.id.address)).setText("长安街2号");
        tap(form.findViewById(R.id.rl_region));
        // The region picker is a dialog. Its 确定 label is found by text in the dialog's decor view,
        // and accepting the first selection fills t_region.
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(picker, "确定");
        assertEquals("北京市北京市东城区", text(form.getWindow().getDecorView(), R.id.t_region));

        // an empty name, then a bad phone, are refused
        tap(form.findViewById(R.id.page_skip_button));
        assertEquals("请补全正确信息", toast());
        ((EditText) form.findViewById(R.id.name)).setText("赵六");
        ((EditText) form.findViewById(R.id.phone)).setText("2391234567");
        tap(form.findViewById(R.id.page_skip_button));
        assertEquals("请输入正确手机号", toast());

        ((EditText) form.findViewById(R.id.phone)).setText("13912345678");
        tap(form.findViewById(R.id.page_skip_button));
        // A successful save toasts 保存成功 and closes the form. The server's list then holds the
        // address with the picked region.
        waitToast("保存成功");
        assertTrue(form.isFinishing());
        JSONObject saved = call("mall-order/get-address-list").getJSONArray("list").getJSONObject(0);
        assertEquals("赵六", saved.getString("addressee"));
        assertEquals("北京市北京市东城区", saved.getString("region"));

        // edit it: the form is filled from the backend, and saving changes it
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
                .putExtra("title", "修改地址").putExtra("address_id", saved.getInt("id"));
        final AddAddressActivity editor = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        Backend.waitFor(() -> text(editor.getWindow().getDecorView(), R.id.name).equals("赵六"));
        ((EditText) editor.findViewById(R.id.address)).setText("长安街8号");
        tap(editor.findViewById(R.id.page_skip_button));
        waitToast("修改成功");
        // Only the street changed, and the first entry in the server's list shows the new text.
        assertEquals("长安街8号", call("mall-order/get-address-list").getJSONArray("list").getJSONObject(0).getString("address"));
    }

    @Test
    public void anExpiredSessionSendsTheAddressFormToLogin() throws Exception {
        Backend.newUser();
        // call() never touches LoginManager, so logging out on the server leaves the local session
        // id unchanged. The form's save is then sent with a session the server has ended.
        call("user/logout");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
                .putExtra("title", "新增地址").putExtra("isMe", 1);
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("赵六");
        ((EditText) form.findViewById(R.id.phone)).setText("13912345678");
        ((EditText) form.findViewById(R.id.address)).setText("长安街2号");
        // The region is picked so the form passes its own checks and the save reaches the server.
        tap(form.findViewById(R.id.rl_region));
        clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        tap(form.findViewById(R.id.page_skip_button));
        // The reply for the ended session toasts 账号已过期, starts LoginActivity and closes the form.
        waitToast("账号已过期");
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    static void clickText(ViewGroup root, String label) {
        // Walks the children in order, depth first. A TextView whose text equals label is tapped,
        // and a ViewGroup is searched the same way.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                tap(child);
                return;
            }
            if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, label);
            }
        }
    }
}
