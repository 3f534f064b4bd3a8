/*
 * Drives MainActivity's tabs and the screens they start: the news web page, the navigation dialog,
 * the update dialog and the QR scanner. start() runs Backend.start and builds MainActivity. Each
 * check follows a tap to the Intent it started, read from the activity's shadow, and often builds
 * the next activity from that Intent. Asynchronous replies are awaited with Backend.waitFor. One
 * test changes the server's version values and restores them in a finally block. Another draws
 * real QR images into bitmaps, so it needs native graphics.
 */
package com.mivono.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivono.charge.fragments.CommunityPage;
import com.mivono.charge.fragments.MePage;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.HomeNewsMode;
import com.mivono.charge.navi.NaviActivity;
import com.mivono.charge.ui.NewsWebActivity;
import com.mivono.charge.utils.Constants;
import com.mivono.charge.zxing.activity.QrCodeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.Platform;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: the tabs of MainActivity, a news item, navigation to the nearest station, the version
 * check and the QR scan, against the backend stand-in. (The start itself is StartTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Taps a view; ButterKnife lets the next tap through once the main looper has turned. */
    static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static MainActivity start() throws Exception {
        Backend.start();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the Intent it returns, so each call yields the next one.
        // It returns null when none was started, and this line then throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static Fragment page(MainActivity activity, Class<?> type) {
        // Returns the first attached fragment of the given type, or null when that tab was never
        // shown.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void communityAndMeAskForALogin() throws Exception {
        // With no user, both the community and me tabs start LoginActivity instead of showing
        // their page, and no MePage is ever added.
        LoginManager.setmUser(null);
        MainActivity activity = start();
        tap(activity.findViewById(R.id.news_radio));
        assertEquals(LoginActivity.class.getName(), next(activity));
        tap(activity.findViewById(R.id.me_radio));
        assertEquals(LoginActivity.class.getName(), next(activity));
        assertNull(page(activity, MePage.class));

        // Once a user exists, the same tap shows MePage and starts nothing, since next() already
        // took the earlier Intents. Switching to community then hides MePage.
        Backend.newUser();
        tap(activity.findViewById(R.id.me_radio));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(page(activity, MePage.class).isVisible());
        tap(activity.findViewById(R.id.news_radio));
        shadowOf(getMainLooper()).idle();
        assertTrue(page(activity, CommunityPage.class).isVisible());
        assertFalse(page(activity, MePage.class).isVisible());
    }

    @Test
    public void aNewsItemOpensItsPage() throws Exception {
        MainActivity activity = start();
        final ListView news = (ListView) activity.findViewById(R.id.listview);
        Backend.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
        // Item 0's id is kept to check the URL the web page loads.
        HomeNewsMode item = (HomeNewsMode) news.getAdapter().getItem(0);
        news.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), intent.getComponent().getClassName());

        NewsWebActivity page = Robolectric.buildActivity(NewsWebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(Constants.BASE_URL + "news/get-news-page?news_id=" + item.getId(),
                shadowOf(web).getLastLoadedUrl());
        // a finished share is reported
        page.onComplete(null, Platform.ACTION_SHARE, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigatesToTheNearestStation() throws Exception {
        MainActivity activity = start();
        // the location comes every 5 s; the home page shows its city
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("成都市", ((TextView) activity.findViewById(R.id.loc)).getText().toString());
        // The nearest station is fetched with the same coordinates the app holds, for comparison
        // with the navigation Intent.
        JSONObject nearest = HttpProxy.excuteRequest("station/navigation?lat=" + ChargeApp.getLat()
                + "&lon=" + ChargeApp.getLang(), null, null).optJSONObject("list");

        tap(activity.findViewById(R.id.navi));
        // The navi tap opens a dialog after a request. The wait checks that the latest dialog is
        // the one holding localnavi.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.localnavi) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.localnavi));
        Intent navi = shadowOf(activity).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        // Coordinates are compared as doubles, with a 1e-9 tolerance.
        assertEquals(nearest.optDouble("latitude"), navi.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(nearest.optDouble("longitude"), navi.getDoubleExtra("lng", 0), 1e-9);

        // the map app: asked for while missing, opened once installed
        tap(dialog.findViewById(R.id.gaode));
        assertEquals("请先安装高德地图", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        shadowOf(activity.getPackageManager()).installPackage(amap);
        tap(dialog.findViewById(R.id.gaode));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", map.getPackage());
        assertTrue(map.getDataString().contains("lat=" + nearest.optDouble("latitude")));
    }

    private static MaterialDialog waitForUpdateDialog(final String content) throws Exception {
        // Waits until the latest dialog is a MaterialDialog whose content is exactly the given
        // text.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && content.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void offersTheUpdateAndForcesItBelowTheMinimum() throws Exception {
        // the installed version is 1
        try {
            Backend.start();
            // With the values (1, 2), starting the app shows the optional update, with 稍后更新 as its
            // negative button.
            Backend.hook("setVersion", 1, 2);
            start();
            MaterialDialog dialog = waitForUpdateDialog("升级新版获得更佳体验");
            assertEquals("稍后更新", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
            // 立即更新 downloads the apk, sent with no length, and takes it to the install check,
            // which refuses the stand-in's unsigned file
            tap(dialog.getActionButton(DialogAction.POSITIVE));
            // showedToast looks at every toast shown so far, so a later toast cannot hide 安装失败.
            Backend.waitFor(() -> ShadowToast.showedToast("安装失败"));

            // With (2, 2) the update is forced: the content changes and the negative button reads
            // 退出软件.
            Backend.hook("setVersion", 2, 2);
            start();
            dialog = waitForUpdateDialog("\n亲,当前版本必须更新才能使用");
            assertEquals("退出软件", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        } finally {
            // The finally block puts the values back to (1, 1) whether or not the checks pass, so
            // the change does not outlast this test.
            Backend.hook("setVersion", 1, 1);
        }
    }

    private static File png(Activity activity, String text) throws Exception {
        // Starts from a white 300 by 300 bitmap. With text, each set cell of a 300 by 300 QR
        // matrix is painted black pixel by pixel; with null, the bitmap stays blank and holds no
        // code.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        // System.nanoTime() gives each file its own name, so the second picture does not overwrite
        // the first.
        File file = new File(activity.getCacheDir(), System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Native graphics make setPixel and the PNG encoding work on real pixels, and decoding the
     * picked picture depends on those pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scansTheCodeInAChosenPicture() throws Exception {
        Backend.newUser();
        MainActivity activity = start();
        tap(activity.findViewById(R.id.sao));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), intent.getComponent().getClassName());

        QrCodeActivity scan = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();
        final TextView result = (TextView) scan.findViewById(R.id.tv_result);
        tap(scan.findViewById(R.id.btn_pick));
        // The pick button starts a request for content with ACTION_GET_CONTENT. The result handed
        // back carries a file Uri to the drawn picture.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(scan, "charge:station:1"))));
        // Decoding happens after the result arrives, so the test waits for the result text to
        // equal the encoded string.
        Backend.waitFor(() -> "charge:station:1".equals(result.getText().toString()));

        // a picture without a code
        tap(scan.findViewById(R.id.btn_pick));
        pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(scan, null))));
        // A blank picture gives the toast 未识别到二维码 and leaves the result text empty.
        Backend.waitFor(() -> "未识别到二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", result.getText().toString());
    }
}
