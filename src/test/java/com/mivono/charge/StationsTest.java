/*
 * Drives the station, search, map, navigation, build-application and car-service screens under
 * Robolectric. Each screen is worked through taps, and the results are read from list adapters,
 * toasts and the intents the screens start. The helpers follow one pattern: click() idles the main
 * looper after each tap, next() checks the last started intent and builds the target screen from
 * it, and rows() waits until a list adapter holds enough rows. Most tests call home() first so a
 * location is known before distances are read. Backend.newUser() is called where a logged-in user
 * is needed.
 */
package com.mivono.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.MapView;
import com.mivono.charge.actvitys.AutoRepairListActivity;
import com.mivono.charge.actvitys.BuildStation;
import com.mivono.charge.actvitys.CarStore;
import com.mivono.charge.actvitys.MyBuildeStation;
import com.mivono.charge.actvitys.MyInvest;
import com.mivono.charge.actvitys.NearCharge;
import com.mivono.charge.actvitys.Seacher;
import com.mivono.charge.actvitys.Share;
import com.mivono.charge.actvitys.StationDetail;
import com.mivono.charge.actvitys.StationList;
import com.mivono.charge.actvitys.StationMap;
import com.mivono.charge.actvitys.TakeOrdersActivity;
import com.mivono.charge.actvitys.WashCarList;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.StationMode;
import com.mivono.charge.navi.NaviActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Charging stations (list, search, map, detail, recently used, building and investing) and the
 * car wash and repair lists, against the backend stand-in, from the screens that open them.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    /** The home screen once the location stand-in (30.657, 104.066) has reported. */
    private static MainActivity home() throws Exception {
        // Backend.start comes before the activity is built, and the wait treats a latitude of 0 as
        // no location yet. Tests that assert "km" distances rely on home() having returned.
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> ChargeApp.getLat() != 0);
        return main;
    }

    /** Starts the screen that the activity started last, with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the
        // next one. If nothing was started it returns null, and the line below then fails with a
        // NullPointerException rather than an assertion message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen receives the very intent that was started, so extras such as ids and
        // coordinates reach it as they would on a device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * min is a lower bound, not an exact count, so a test that needs an exact number of rows
     * asserts it separately.
     */
    private static ListView rows(Activity activity, int min) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= min);
        return list;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps "in-app navigation" in the bottom dialog and returns the NaviActivity intent. */
    private static Intent naviFrom(Activity activity) {
        // Assumes the bottom dialog is the most recent dialog shown. The tap on localnavi must
        // start NaviActivity from the given activity, not from the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.localnavi));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A tap; then the main looper runs, as between two taps of a user (ButterKnife lets one through per frame). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 100 ms drag at x=100 from y=400 up to y=100, a 300-pixel upward pull. It is dispatched
     * straight to the view rather than through the window.
     */
    private static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void stationListNearestOrCheapestFirstPaged() throws Exception {
        MainActivity main = home();
        click(main.findViewById(R.id.seache));
        StationList activity = next(main, StationList.class);
        // Needs at least five stations. Adjacent pairs are compared, so with n rows there are n-1
        // checks that each distance is no larger than the next.
        ListView list = rows(activity, 5);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            assertTrue(((StationMode) list.getAdapter().getItem(i - 1)).getDistance()
                    <= ((StationMode) list.getAdapter().getItem(i)).getDistance());
        }
        // getView with a null convertView inflates a fresh row, so its texts can be read even if
        // the list has not laid that row out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("天府广场充电站", text(first, R.id.title));
        assertEquals("0.05km", text(first, R.id.dis));

        // select opens the sort panel and price picks the price order. The wait ends only when row
        // 0 shows the cheapest price, which proves the reload has arrived and not just the old
        // rows.
        click(activity.findViewById(R.id.select));
        click(activity.findViewById(R.id.price));
        Backend.waitFor(() -> list.getAdapter().getCount() > 0
                && "1.05元/度".equals(((StationMode) list.getAdapter().getItem(0)).getPrice()));
        int count = list.getAdapter().getCount();
        // choosing a sort hid the panel: the sort button opens it again at once
        click(activity.findViewById(R.id.select));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selecttype).getVisibility());
        // Prices are compared as strings with compareTo, so the order checked is lexicographic. It
        // agrees with numeric order only while the strings have the same number of digits before
        // the unit.
        for (int i = 1; i < count; i++) {
            assertTrue(((StationMode) list.getAdapter().getItem(i - 1)).getPrice()
                    .compareTo(((StationMode) list.getAdapter().getItem(i)).getPrice()) <= 0);
        }

        // all stations fit on page 1: the next page is empty
        list.setSelection(count - 1);
        // setSelection moves to the last row, and idling lets the list settle there before the
        // pull, so the pull starts from the end of the list.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier toasts so that the wait below cannot match a "暂无数据" toast shown before
        // this pull.
        ShadowToast.reset();
        pullUp(activity.findViewById(R.id.pullToRefreshLayout));
        Backend.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // The empty page leaves the row count unchanged, so no rows were duplicated or cleared.
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void searchStationsByKeyword() throws Exception {
        // Built directly rather than from home(), so this test does not wait for a location.
        StationList from = Robolectric.buildActivity(StationList.class).setup().get();
        click(from.findViewById(R.id.seacher));
        Seacher activity = next(from, Seacher.class);

        click(activity.findViewById(R.id.btn_search));
        // The empty-keyword refusal is checked straight after the tap with no wait, so it is shown
        // synchronously.
        assertEquals("请输入关键字!", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.seacher)).setText("没有这个站");
        click(activity.findViewById(R.id.btn_search));
        // The no-result toast only comes after a reply, so it is waited for rather than asserted
        // at once.
        Backend.waitFor(() -> "未搜索到相关信息".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.seacher)).setText("春熙");
        click(activity.findViewById(R.id.btn_search));
        ListView list = rows(activity, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("春熙路地下停车场充电站", text(list.getAdapter().getView(0, null, list), R.id.title));

        // performItemClick with position 0 and id 0 runs the item listener as a tap would. The
        // detail intent carries the station's id extra, 2 here, and the search screen finishes
        // itself.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stationMapMarkerInfoWindowAndNavigation() throws Exception {
        MainActivity main = home();
        click(main.findViewById(R.id.home_map));
        StationMap activity = next(main, StationMap.class);
        final MapView map = (MapView) activity.findViewById(R.id.mapview);
        // once the map is centred on the user, the nearest station's marker sits at the centre
        Backend.waitFor(() -> {
            long t = SystemClock.uptimeMillis();
            float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 10;
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            return map.getChildCount() > 0;
        });
        // The last child is taken as the view most recently added to the map.
        View window = map.getChildAt(map.getChildCount() - 1);
        assertEquals("天府广场充电站", text(window, R.id.name));
        assertEquals("成都市青羊区人民南路一段86号", text(window, R.id.address));

        click(window.findViewById(R.id.navi));
        Intent navi = naviFrom(activity);
        // The coordinates must match to within 1e-9, so the intent carries these exact values.
        assertEquals(30.6574, navi.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(104.0658, navi.getDoubleExtra("lng", 0), 1e-9);
        // NaviActivity is built from the same intent so that its straight-line distance label is
        // checked against these extras.
        NaviActivity screen = Robolectric.buildActivity(NaviActivity.class, navi).setup().get();
        assertTrue(text(screen.getWindow().getDecorView(), R.id.tv_distance).startsWith("直线距离："));
    }

    @Test
    public void stationDetailNavigationPhoneAndShare() throws Exception {
        // home() is called only for its location wait; the returned screen is not used.
        home();
        Backend.newUser();
        StationList from = Robolectric.buildActivity(StationList.class).setup().get();
        ListView list = rows(from, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StationDetail activity = next(from, StationDetail.class);
        final TextView name = (TextView) activity.findViewById(R.id.sname);
        Backend.waitFor(() -> name.getText().length() > 0);
        View root = activity.getWindow().getDecorView();
        assertEquals("天府广场充电站", name.getText().toString());
        assertEquals("成都市青羊区人民南路一段86号", text(root, R.id.saddres));
        assertEquals("1.20元/度", text(root, R.id.dushu));
        assertEquals("0.05km", text(root, R.id.dis));
        assertEquals("028-85550001", text(root, R.id.phone));

        click(activity.findViewById(R.id.navilay));
        Intent navi = naviFrom(activity);
        assertEquals(30.6574, navi.getDoubleExtra("lat", 0), 1e-9);

        click(activity.findViewById(R.id.moblie));
        // The phone tap opens a MaterialDialog. Only its positive button starts ACTION_DIAL, with
        // a "tel:" URI built from the number shown on the page.
        MaterialDialog dial = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(dial.getActionButton(DialogAction.POSITIVE));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:028-85550001", call.getDataString());

        // The same actlay tap opens Share while a user is logged in and LoginActivity after
        // logout(). This shows the login check is made at tap time, not when the screen opened.
        click(activity.findViewById(R.id.actlay));
        assertEquals(Share.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LoginManager.logout();
        click(activity.findViewById(R.id.actlay));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentlyUsedStations() throws Exception {
        MainActivity main = home();
        Backend.newUser();
        click(main.findViewById(R.id.near));
        NearCharge activity = next(main, NearCharge.class);
        ListView list = rows(activity, 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows a last-charge time and a distance ending in "km"; the distance needs the
        // location that home() waited for.
        assertTrue(text(row, R.id.addtime).startsWith("上次充电时间:"));
        assertTrue(text(row, R.id.dis).endsWith("km"));
    }

    @Test
    public void applyToBuildThenMyApplicationsAndInvestments() throws Exception {
        MainActivity main = home();
        String mobile = Backend.newUser();
        click(main.findViewById(R.id.home_builde));
        BuildStation activity = next(main, BuildStation.class);
        ((EditText) activity.findViewById(R.id.name)).setText("张三");
        ((EditText) activity.findViewById(R.id.phone)).setText(mobile);
        ((EditText) activity.findViewById(R.id.othertext)).setText("小区地库");
        // The form is submitted three times: first with the address missing, then with a
        // five-digit phone, then complete. Each refusal shows its toast straight after the tap,
        // while the accepted submission finishes the screen only after a reply.
        click(activity.findViewById(R.id.ok));
        assertEquals("请补全正确信息", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.address)).setText("成都市武侯区某小区");
        ((EditText) activity.findViewById(R.id.phone)).setText("12345");
        click(activity.findViewById(R.id.ok));
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.phone)).setText(mobile);
        click(activity.findViewById(R.id.ok));
        Backend.waitFor(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        MyBuildeStation mine = Robolectric.buildActivity(MyBuildeStation.class).setup().get();
        // The application just submitted is expected as the first row, still in its pending state.
        ListView list = rows(mine, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三申请的充电站", text(row, R.id.name));
        assertEquals("审核中", text(row, R.id.status));

        MyInvest invest = Robolectric.buildActivity(MyInvest.class).setup().get();
        // This only waits for at least one investment row; nothing else about the list is
        // asserted.
        rows(invest, 1);
    }

    @Test
    public void expiredSessionSendsToLogin() throws Exception {
        Backend.newUser();
        // Replaces the logged-in user's session_id, so the next request that sends it gets the
        // expired-account reply.
        LoginManager.getUser().setSession_id("expired");
        BuildStation build = Robolectric.buildActivity(BuildStation.class).setup().get();
        ((EditText) build.findViewById(R.id.name)).setText("张三");
        ((EditText) build.findViewById(R.id.phone)).setText("13900000000");
        ((EditText) build.findViewById(R.id.address)).setText("成都市");
        click(build.findViewById(R.id.ok));
        Backend.waitFor(build::isFinishing);
        assertEquals("账号已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(build).getNextStartedActivity().getComponent().getClassName());

        // Both screens load as they start, so with the bad session each one finishes itself and
        // starts LoginActivity without any tap.
        for (Class<? extends Activity> type : java.util.Arrays.asList(MyBuildeStation.class, NearCharge.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            Backend.waitFor(activity::isFinishing);
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // LoginManager is used through static calls, so logging out keeps the altered user from
        // carrying over into later tests in the same run.
        LoginManager.logout();
    }

    @Test
    public void carWashAndRepairNearby() throws Exception {
        home();
        Backend.newUser();
        CarStore store = Robolectric.buildActivity(CarStore.class).setup().get();
        click(store.findViewById(R.id.rl_car_wash));
        // Waits for at least three car-wash rows; the cheapest-first or nearest-first order is
        // taken from the first row's title and price.
        ListView wash = rows(next(store, WashCarList.class), 3);
        assertEquals("蓝湾精洗中心", text(wash.getAdapter().getView(0, null, wash), R.id.title));
        assertEquals("40元/次", text(wash.getAdapter().getView(0, null, wash), R.id.dushu));

        click(store.findViewById(R.id.rl_car_repair));
        ListView repair = rows(next(store, AutoRepairListActivity.class), 3);
        assertEquals("安途电动车维修中心", text(repair.getAdapter().getView(0, null, repair), R.id.title));
    }

    @Test
    public void takeOrdersOpens() throws Exception {
        TakeOrdersActivity activity = Robolectric.buildActivity(TakeOrdersActivity.class).setup().get();
        // registered in the manifest (this throws otherwise)
        activity.getPackageManager().getActivityInfo(new ComponentName(activity, TakeOrdersActivity.class), 0);
        // A child in the content frame shows that the screen's layout was inflated.
        assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }
}
