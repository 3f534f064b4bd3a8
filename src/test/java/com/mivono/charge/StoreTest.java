/*
 * Exercises the car and glasses store screens under Robolectric: the store homes, lists with
 * sorting and drawer filters, search, the product page with its spec popup and tabs, the store
 * page, the full-screen image pager and the glasses try-on. Screens are reached either through
 * started() and next(), which check and reuse the intent the previous screen started, or by
 * building the activity with a hand-made intent, as detail() does. Lists are RecyclerViews, so
 * rows() and shows() wait both for the item count and for laid-out view holders, because titles()
 * and click() read holders. Taps go through tap(), which reopens ButterKnife's static click gate
 * by reflection instead of idling the looper.
 */
package com.mivono.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.mivono.charge.actvitys.AutoRepairListActivity;
import com.mivono.charge.actvitys.CarDetailActivity;
import com.mivono.charge.actvitys.CarSeacherActivity;
import com.mivono.charge.actvitys.CarStore;
import com.mivono.charge.actvitys.ConfirmOrderActivity;
import com.mivono.charge.actvitys.EleCarListActivity;
import com.mivono.charge.actvitys.GlassesStore;
import com.mivono.charge.actvitys.ListImageActivity;
import com.mivono.charge.actvitys.MyopicLensListActivity;
import com.mivono.charge.actvitys.StoreDetailActivity;
import com.mivono.charge.actvitys.WashCarList;
import com.mivono.charge.fragments.carstore.CommentFragment;
import com.mivono.charge.fragments.carstore.DetailFragment;
import com.mivono.charge.fragments.storedetail.AllShopFragment;
import com.mivono.charge.fragments.storedetail.StoreIntroFragment;
import com.mivono.charge.glass.GlassModel;
import com.mivono.charge.glass.GlassTakePicture;
import com.mivono.charge.glass.ShowPicActivity;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.CarStoreMode;
import com.stx.xhb.xbanner.XBanner;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The car and glasses store: the two store homes, the car, rental and glasses lists with sort and
 * filter, car search, the product detail with its tabs and spec picker, the store page, images
 * full screen and the glasses try-on, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** Starts the screen that the activity started last, with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // started() both asserts the class and takes the intent off the queue, so each started
        // screen can be opened with next() only once.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static Intent started(Activity from, Class<?> type) {
        // Returns null when nothing was started, and the assertion below then fails with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The grid or list once it holds at least min rows, the first min of them laid out. */
    private static RecyclerView rows(View root, int id, int min) throws Exception {
        // A holder for position min-1 exists only after the RecyclerView has laid that row out;
        // only that one position is checked. With min=2 the wait needs two items and a holder for
        // row 1.
        final RecyclerView list = (RecyclerView) root.findViewById(id);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min
                && list.findViewHolderForAdapterPosition(min - 1) != null);
        return list;
    }

    private static RecyclerView rows(Activity a, int id, int min) throws Exception {
        // Reads from the decor view rather than the activity, so the same lookup serves popups and
        // fragment views through the View overload.
        return rows(a.getWindow().getDecorView(), id, min);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static List<String> titles(RecyclerView list) {
        // Reads every item through its view holder, so it throws a NullPointerException if any row
        // is not laid out. Callers use it only after rows() or shows() has seen the last wanted
        // row.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.title));
        }
        return titles;
    }

    /**
     * A tap. ButterKnife takes one click until the main looper runs again; the looper of an
     * earlier test may have been dropped before it did.
     */
    private static void tap(View v) throws Exception {
        // DebouncingOnClickListener keeps a static enabled flag that a click clears and a task
        // posted to the main looper sets again. Setting it to true here lets every tap through
        // even if that task never runs. setBoolean with a null target writes the static field.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        v.performClick();
    }

    private static void click(RecyclerView list, int position) {
        // The row must already be laid out, otherwise the holder lookup returns null and this
        // throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a list screen to reload after a sort or filter, until it shows these titles. */
    private static void shows(final RecyclerView list, String... titles) throws Exception {
        final List<String> want = Arrays.asList(titles);
        // All three conditions must hold in the same attempt. A partial reload, or old rows of the
        // same count in another order, keeps the wait going until the titles match exactly and in
        // order.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == want.size()
                && list.findViewHolderForAdapterPosition(want.size() - 1) != null && titles(list).equals(want));
    }

    /** The product screen as a list row opens it. */
    private static CarDetailActivity detail(int id, String proNo, int isGlassess) throws Exception {
        // The model carries only an id, a pro_no and a title, and the screen's own load fills the
        // page. The wait below ends once tv_title has text.
        CarStoreMode m = new CarStoreMode();
        m.setId(id);
        m.setPro_no(proNo);
        m.setTitle("t");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class)
                .putExtra("car_id", id).putExtra("pro_no", proNo).putExtra("car_detail", m);
        // isGlassess is put only when it is 1, so any other value, such as the -1 callers pass for
        // cars, leaves the extra absent.
        if (isGlassess == 1) {
            intent.putExtra("isGlassess", 1);
        }
        final CarDetailActivity a = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
        Backend.waitFor(() -> text(a, R.id.tv_title).length() > 0);
        return a;
    }

    /** The view of the screen's tab of this type once the pager has made it. */
    private static View tab(final FragmentActivity a, final Class<? extends Fragment> type) throws Exception {
        // A one-slot array lets the lambda hand the view out, since captured locals must be
        // effectively final. If more than one fragment matches, the last one in getFragments()
        // wins, and the wait lasts until it has a view.
        final View[] view = new View[1];
        Backend.waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    @Test
    public void carStoreHomeShowsBannerNewCarsAndTiles() throws Exception {
        Backend.newUser();
        CarStore store = Robolectric.buildActivity(CarStore.class).setup().get();
        RecyclerView grid = rows(store, R.id.listview, 2);
        assertEquals(Arrays.asList("蓉行 E1 纯电小车", "锦程 S5 纯电轿车"), titles(grid));
        // The XBanner's first child is taken as its ViewPager, and a count above zero means banner
        // slides arrived.
        ViewPager slides = (ViewPager) ((XBanner) store.findViewById(R.id.banner)).getChildAt(0);
        assertTrue(slides.getAdapter().getCount() > 0);

        // Tapping grid row 1 sends that product's car_id and pro_no, 2 and CAR-S5-BK, to the
        // product page.
        click(grid, 1);
        Intent product = started(store, CarDetailActivity.class);
        assertEquals(2, product.getIntExtra("car_id", -1));
        assertEquals("CAR-S5-BK", product.getStringExtra("pro_no"));

        // The rental tile puts isRent=1. The electric-car tile puts no isRent at all, so the -1
        // default comes back.
        tap(store.findViewById(R.id.home_near));
        assertEquals(1, started(store, EleCarListActivity.class).getIntExtra("isRent", -1));
        tap(store.findViewById(R.id.rl_car_ele));
        assertEquals(-1, started(store, EleCarListActivity.class).getIntExtra("isRent", -1));
        tap(store.findViewById(R.id.rl_car_repair));
        started(store, AutoRepairListActivity.class);
        tap(store.findViewById(R.id.rl_car_wash));
        started(store, WashCarList.class);

        // logged out, the tiles other than rental open the login screen
        LoginManager.setmUser(null);
        tap(store.findViewById(R.id.rl_car_ele));
        started(store, LoginActivity.class);
        // Even with no user, the rental tile still opens its list directly.
        tap(store.findViewById(R.id.home_near));
        started(store, EleCarListActivity.class);
    }

    @Test
    public void rentalListSortsAndFiltersByBrandAndPrice() throws Exception {
        Backend.newUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EleCarListActivity.class).putExtra("isRent", 1);
        // isRent=1 switches the same list screen to rental, which shows in its page title and its
        // two rental rows.
        EleCarListActivity a = Robolectric.buildActivity(EleCarListActivity.class, intent).setup().get();
        assertEquals("汽车租赁", text(a, R.id.page_title));
        RecyclerView list = rows(a, R.id.listview, 2);
        assertEquals(Arrays.asList("锦程 S5 月租", "蓉行 E1 日租"), titles(list));
        // pulling up at the end asks for page 2, which is empty
        View pull = a.findViewById(R.id.pullToRefreshLayout);
        // The same 300-pixel upward pull as in the stations tests, sent straight to the
        // pull-to-refresh layout.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        Backend.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // The empty page 2 leaves both rows in place.
        assertEquals(2, list.getAdapter().getItemCount());

        tap(a.findViewById(R.id.price));
        // Choosing the price sort reverses the two rows, so the cheaper rental comes first.
        shows(list, "蓉行 E1 日租", "锦程 S5 月租");

        // page_skip_button opens the filter drawer. Brand row 1 with tv_confirm reloads the list
        // with only that brand's car.
        tap(a.findViewById(R.id.page_skip_button));
        RecyclerView brands = rows(a, R.id.rv_brand_name, 2);
        click(brands, 1);   // 锦程
        tap(a.findViewById(R.id.tv_confirm));
        shows(list, "锦程 S5 月租");
        // 确定 closed the drawer: 筛选 opens it again
        final DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        tap(a.findViewById(R.id.page_skip_button));
        // no frames are drawn here: computeScroll moves the drawer as a frame would
        Backend.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.END);
        });

        // tv_reset clears the brand choice before the range 100–1000 is typed, so only the price
        // range filters this reload, leaving one row.
        tap(a.findViewById(R.id.tv_reset));
        ((TextView) a.findViewById(R.id.et_low)).setText("100");
        ((TextView) a.findViewById(R.id.et_high)).setText("1000");
        tap(a.findViewById(R.id.tv_confirm));
        shows(list, "蓉行 E1 日租");

        // The colour list is read while the drawer is open. The colour row is then found by its
        // label rather than a fixed position, and reset clears the price range first.
        RecyclerView colors = rows(a, R.id.rv_color_name, 1);
        tap(a.findViewById(R.id.tv_reset));
        click(colors, colorRow(colors, "黑色"));
        tap(a.findViewById(R.id.tv_confirm));
        shows(list, "锦程 S5 月租");
    }

    /**
     * Scans every colour row by its tv_tag text, so every holder must be laid out. An unknown name
     * fails the test with an AssertionError carrying that name.
     */
    private static int colorRow(RecyclerView colors, String name) {
        for (int i = 0; i < colors.getAdapter().getItemCount(); i++) {
            if (text(colors.findViewHolderForAdapterPosition(i).itemView, R.id.tv_tag).equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void priceRangeMustHaveBothEndsInOrder() throws Exception {
        Backend.newUser();
        EleCarListActivity a = Robolectric.buildActivity(EleCarListActivity.class).setup().get();
        assertEquals("电动汽车", text(a, R.id.page_title));
        rows(a, R.id.listview, 3);
        // Each pair is one refused range: only a low end, only a high end, a low end above the
        // high end, and a low end of "." that is not a number.
        String[][] wrong = {{"100", ""}, {"", "100"}, {"500", "100"}, {".", "100"}};
        for (String[] range : wrong) {
            // Resetting before each tap makes each assertion see the toast from its own tap, not
            // one left over from the previous pair.
            ShadowToast.reset();
            ((TextView) a.findViewById(R.id.et_low)).setText(range[0]);
            ((TextView) a.findViewById(R.id.et_high)).setText(range[1]);
            tap(a.findViewById(R.id.tv_confirm));
            assertEquals("您选择的价格区间有误！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void glassesStoreOpensMyopicLensesSortedAndFiltered() throws Exception {
        Backend.newUser();
        // Only create() runs at first, so onRefresh fires while the first loads are still running.
        // The remaining lifecycle steps then follow by hand.
        ActivityController<GlassesStore> made = Robolectric.buildActivity(GlassesStore.class).create();
        GlassesStore store = made.get();
        // a pull while the first load runs: once the banner, last of the loads, is in, each product shows once
        store.onRefresh();
        made.start().postCreate(null).resume().visible();
        XBanner banner = (XBanner) store.findViewById(R.id.banner);
        Backend.waitFor(() -> ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() > 0);
        RecyclerView grid = rows(store, R.id.listview, 2);
        // Exactly two items shows that the extra refresh did not add the products a second time.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("明视 轻钛近视镜架", "晴川 偏光太阳镜"), titles(grid));
        click(grid, 1);
        Intent product = started(store, CarDetailActivity.class);
        assertEquals(1, product.getIntExtra("isGlassess", -1));
        assertEquals(8, product.getIntExtra("car_id", -1));

        tap(store.findViewById(R.id.rl_sun_glasses));
        // The sunglasses tile opens the lens list with flag1=2; the myopic tile opens the same
        // screen titled for myopic glasses.
        assertEquals(2, started(store, MyopicLensListActivity.class).getIntExtra("flag1", -1));
        tap(store.findViewById(R.id.rl_myopic_lens));
        MyopicLensListActivity lenses = next(store, MyopicLensListActivity.class);
        assertEquals("近视眼镜", text(lenses, R.id.page_title));
        RecyclerView list = rows(lenses, R.id.listview, 2);
        assertEquals(Arrays.asList("明视 轻钛近视镜架", "晴川 防蓝光近视镜"), titles(list));
        tap(lenses.findViewById(R.id.price));
        // The price sort puts the cheaper lens first, reversing the default order.
        shows(list, "晴川 防蓝光近视镜", "明视 轻钛近视镜架");

        tap(lenses.findViewById(R.id.page_skip_button));
        ((TextView) lenses.findViewById(R.id.et_low)).setText("100");
        ((TextView) lenses.findViewById(R.id.et_high)).setText(".");
        // A high end of "." is refused the same way as on the car list.
        tap(lenses.findViewById(R.id.tv_confirm));
        assertEquals("您选择的价格区间有误！", ShadowToast.getTextOfLatestToast());
        ((TextView) lenses.findViewById(R.id.et_low)).setText("");
        ((TextView) lenses.findViewById(R.id.et_high)).setText("");
        // Both price fields are cleared first, so the brand alone filters. Empty fields pass the
        // check, unlike a half-filled range.
        click(rows(lenses, R.id.rv_brand_name, 2), 0);   // 明视
        tap(lenses.findViewById(R.id.tv_confirm));
        shows(list, "明视 轻钛近视镜架");
        click(list, 0);
        // The filtered row opens a glasses product: isGlassess=1 with that row's car_id and
        // pro_no.
        product = started(lenses, CarDetailActivity.class);
        assertEquals(1, product.getIntExtra("isGlassess", -1));
        assertEquals(6, product.getIntExtra("car_id", -1));
        assertEquals("GLS-T1-BK", product.getStringExtra("pro_no"));
    }

    @Test
    public void searchFromTheCarStoreOpensTheFoundCar() throws Exception {
        Backend.newUser();
        CarStore store = Robolectric.buildActivity(CarStore.class).setup().get();
        tap(store.findViewById(R.id.seacher));
        CarSeacherActivity search = next(store, CarSeacherActivity.class);
        ((TextView) search.findViewById(R.id.seacher)).setText("蓉行");
        tap(search.findViewById(R.id.btn_search));
        RecyclerView list = rows(search, R.id.listview, 3);
        // The keyword matches the rental car as well as the two cars for sale, in this order. Row
        // 1 opens car_id 3.
        assertEquals(Arrays.asList("蓉行 E1 纯电小车", "蓉行 E3 两厢车", "蓉行 E1 日租"), titles(list));
        click(list, 1);
        Intent product = started(search, CarDetailActivity.class);
        assertEquals(3, product.getIntExtra("car_id", -1));
        assertEquals("CAR-E3-GY", product.getStringExtra("pro_no"));
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndSaysWhenNothingIsFound() throws Exception {
        // Only Backend.start is called here; no user is created for this test.
        Backend.start();
        CarSeacherActivity search = Robolectric.buildActivity(CarSeacherActivity.class).setup().get();
        tap(search.findViewById(R.id.btn_search));
        assertEquals("请输入关键字!", ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.seacher)).setText("飞机");
        tap(search.findViewById(R.id.btn_search));
        Backend.waitFor(() -> "未搜索到相关信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void productDetailPicksColourAndQuantityAddsToCartBuysAndShares() throws Exception {
        Backend.newUser();
        // Opened as a car product, so the store row below is visible. For a glasses product it is
        // GONE, as the try-on test checks.
        CarDetailActivity a = detail(2, "CAR-S5-BK", -1);
        assertEquals("锦程 S5 纯电轿车", text(a, R.id.tv_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_store).getVisibility());

        // btn opens a PopupWindow, which is read through the application's latest popup. Picking
        // spec row 1 changes the price from 129800 to 131800 and updates the stock line.
        tap(a.findViewById(R.id.btn));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("¥ 129800", text(pop, R.id.price));
        click(rows(pop, R.id.listview, 2), 1);
        assertEquals("¥ 131800", text(pop, R.id.price));
        assertEquals("库存：2", text(pop, R.id.stock));
        // a typed quantity of 0 is refused: the count stays the one shown
        tap(pop.findViewById(R.id.tv_num));
        Dialog typed = ShadowDialog.getLatestDialog();
        ((TextView) typed.findViewById(R.id.dialog_num)).setText("0");
        tap(typed.findViewById(R.id.dialog_Pbutton));
        assertEquals("1", text(pop, R.id.tv_num));
        // iv_increase adds one, taking 1 to 2. That 2 is the quantity the cart and the purchase
        // intent carry.
        tap(pop.findViewById(R.id.iv_increase));
        assertEquals("2", text(pop, R.id.tv_num));
        tap(pop.findViewById(R.id.add_car_shop_cart));
        Backend.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The cart is read back through HttpProxy.excuteRequest, whose JSON result comes back to
        // this thread directly, with the session id as key1/value1. The first line holds the
        // picked spec CAR-S5-BL, not the CAR-S5-BK the page opened with.
        JSONObject cart = new JSONObject().put("key1", "session_id")
                .put("value1", LoginManager.getUser().getSession_id());
        JSONObject line = HttpProxy.excuteRequest("mall-product/get-shop-cart-list", cart, false)
                .getJSONArray("list").getJSONObject(0).getJSONArray("pro_msg").getJSONObject(0);
        assertEquals("CAR-S5-BL", line.getString("pro_no"));
        assertEquals(2, line.getInt("pro_num"));

        tap(pop.findViewById(R.id.purchase));
        // purchase opens the order screen with parallel lists of pro_no and quantity, one entry
        // each here.
        Intent buy = started(a, ConfirmOrderActivity.class);
        assertEquals(Arrays.asList("CAR-S5-BL"), buy.getStringArrayListExtra("selectedPro_noList"));
        assertEquals(Arrays.asList("2"), buy.getStringArrayListExtra("selectedPro_numList"));

        // no share client here: the share reports its error
        tap(a.findViewById(R.id.iv_share));
        // lay2 is the share target inside the share dialog. Its failure toast comes after the
        // share attempt, so it is waited for.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.lay2));
        Backend.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailAndCommentTabsShowPicturesAndRatedComments() throws Exception {
        Backend.newUser();
        CarDetailActivity a = detail(6, "GLS-T1-BK", 1);
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        // The detail tab of the glasses product lists a single picture.
        assertEquals(1, rows(tab(a, DetailFragment.class), R.id.listimg, 1).getAdapter().getItemCount());
        // Moving the pager to item 2 makes the comment fragment, and tab() then waits for its
        // view.
        pager.setCurrentItem(2);
        RecyclerView comments = rows(tab(a, CommentFragment.class), R.id.listview, 1);
        View row = null;
        RecyclerView.Adapter adapter = comments.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // a row of its own: other tests' reviews may push this one below the screen
            RecyclerView.ViewHolder holder = adapter.createViewHolder(comments, adapter.getItemViewType(i));
            // createViewHolder and bindViewHolder build each row outside the layout, so rows off
            // the screen are read too. If several rows share the wanted user name, the last one
            // wins.
            adapter.bindViewHolder(holder, i);
            View r = holder.itemView;
            if (text(r, R.id.user_name).equals("阿林")) {
                row = r;
            }
        }
        // row stays null if no review has that user name, and text() then fails with a
        // NullPointerException.
        assertEquals("2024-06-10 18:40", text(row, R.id.add_time));
        RatingBar stars = (RatingBar) row.findViewById(R.id.rb_stars);
        // A rating of 4 out of 5 stars, compared with no tolerance.
        assertEquals(5, stars.getNumStars());
        assertEquals(4f, stars.getRating(), 0f);
    }

    @Test
    public void storePageFromTheProductShowsItsGoodsAndIntroWithTheMap() throws Exception {
        Backend.newUser();
        CarDetailActivity a = detail(2, "CAR-S5-BK", -1);
        assertEquals("蓉行新能源汽车体验店", text(a, R.id.store_name));
        // rl_store opens the store page, and the wait below ends once the store's reply has filled
        // its name.
        tap(a.findViewById(R.id.rl_store));
        final StoreDetailActivity s = next(a, StoreDetailActivity.class);
        Backend.waitFor(() -> text(s, R.id.store_name).length() > 0);
        assertEquals("店铺编号：S0001", text(s, R.id.store_no));
        assertEquals(View.VISIBLE, s.findViewById(R.id.btn_hot).getVisibility());
        View goods = tab(s, AllShopFragment.class);
        // The store's goods tab lists five products.
        assertEquals(5, rows(goods, R.id.listview, 1).getAdapter().getItemCount());
        final View intro = tab(s, StoreIntroFragment.class);
        Backend.waitFor(() -> text(intro, R.id.tv_address).length() > 0);
        assertEquals("成都市武侯区天府大道北段1700号", text(intro, R.id.tv_address));
        assertEquals("028-85550101", text(intro, R.id.tv_tel));
        MapView map = (MapView) intro.findViewById(R.id.map);
        // The intro tab's map camera is centred on the store, to within 1e-4 degrees of latitude.
        assertEquals(30.5728, map.getMap().getCameraPosition().target.latitude, 1e-4);
    }

    /** Leaving the store or the product page before the replies of its tabs come is quiet. */
    @Test
    public void leavingBeforeTheRepliesCome() throws Exception {
        Backend.newUser();
        // the store's own reply comes, those of its tabs wait
        ActivityController<StoreDetailActivity> store = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("store_id", "1")).create();
        // hold() comes after create(), so the request the store sent in onCreate is answered while
        // later ones are held. The screen is then destroyed before release() lets those replies
        // through. The test has no assertions; it passes if nothing throws.
        Backend.hold();
        final StoreDetailActivity s = store.start().resume().visible().get();
        Backend.waitFor(() -> text(s, R.id.store_name).length() > 0);
        store.pause().stop().destroy();
        Backend.release();
        // the product's own reply makes its tabs, whose requests then wait
        CarStoreMode m = new CarStoreMode();
        m.setPro_no("CAR-S5-BK");
        ActivityController<CarDetailActivity> product = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class)
                        .putExtra("pro_no", "CAR-S5-BK").putExtra("car_detail", m)).setup();
        // release() is called once after setup so the product's reply can make its tabs, and once
        // more after destroy so the tabs' held requests answer a destroyed page.
        Backend.release();
        product.pause().stop().destroy();
        Backend.release();
    }

    @Test
    public void imagesFullScreenCountPages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListImageActivity.class)
                .putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList("a.png", "b.png", "c.png")))
                .putExtra("position", 1);
        ListImageActivity a = Robolectric.buildActivity(ListImageActivity.class, intent).setup().get();
        // position is zero-based: 1 shows as "2" of "/3". Moving to item 2 without animation, then
        // idling, updates the counter to "3".
        assertEquals("2", text(a, R.id.nowpage));
        assertEquals("/3", text(a, R.id.totalpage));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("3", text(a, R.id.nowpage));
    }

    @Test
    public void glassesTryOnLaysTheGlassesOverAFacePhoto() throws Exception {
        Backend.newUser();
        // with no glasses to try there is nothing to do
        Intent none = new Intent(RuntimeEnvironment.getApplication(), GlassTakePicture.class)
                .putStringArrayListExtra("glass", new ArrayList<String>());
        GlassTakePicture empty = Robolectric.buildActivity(GlassTakePicture.class, none).setup().get();
        tap(empty.findViewById(R.id.btn_album));
        // With an empty glass list, the album button only shows this toast and opens nothing.
        assertEquals("暂无可试戴的眼镜", ShadowToast.getTextOfLatestToast());

        CarDetailActivity a = detail(6, "GLS-T1-BK", 1);
        // A glasses product hides the store row and offers try-on instead.
        assertEquals(View.GONE, a.findViewById(R.id.rl_store).getVisibility());
        tap(a.findViewById(R.id.tv_try_on));
        GlassTakePicture take = next(a, GlassTakePicture.class);
        tap(take.findViewById(R.id.btn_album));
        // The album button starts ACTION_PICK for a result. A 64x48 PNG is registered under a
        // content URI with the shadow ContentResolver, and that URI is returned as the picked
        // result.
        Intent pick = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri face = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(take.getContentResolver()).registerInputStream(face, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(face));

        ShowPicActivity show = next(take, ShowPicActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.glass_picture_show)).getDrawable()).getBitmap();
        // The photo is shown at its decoded 64-pixel width, and the grid of the picture screen
        // lists two entries.
        assertEquals(64, shown.getWidth());
        assertEquals(2, ((GridView) show.findViewById(R.id.grid)).getAdapter().getCount());

        // a second finger lands beside the first, then both spread: the glasses follow, no crash
        View glasses = show.findViewById(R.id.glass_try);
        glasses.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        // ACTION_POINTER_DOWN combined with index 1 shifted into the action marks the second
        // finger going down, 5 pixels from the first. The move then spreads the fingers to 100
        // pixels apart.
        glasses.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 105, 100));
        glasses.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));

        // opened again after the process was restarted: no glasses listed, the photo still shows
        GlassModel.setGlasslist(new ArrayList<String>());
        // The shared list in GlassModel is emptied before the screen is rebuilt from show's own
        // intent. The grid count of 0 shows that the list comes from GlassModel, not only from the
        // intent.
        ShowPicActivity again = Robolectric.buildActivity(ShowPicActivity.class, show.getIntent()).setup().get();
        assertEquals(0, ((GridView) again.findViewById(R.id.grid)).getAdapter().getCount());
    }

    /** A touch of one or more fingers, x and y of each in turn. */
    private static MotionEvent fingers(int action, float... xy) {
        // Pairs xy into one pointer per (x, y), with ids 0..n-1, and the integer division drops an
        // odd trailing value. For example, (100, 100, 200, 100) gives two pointers at (100,100)
        // and (200,100). Down and event times are 0, x and y precision are 1, and meta state,
        // buttons, device id, edge flags, source and flags are all 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
