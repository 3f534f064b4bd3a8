/*
 * Robolectric tests that drive the account screens end to end against the test server run by
 * Backend. Each test first calls Backend.start or Backend.newUser so the server, base URL and
 * permissions are in place. Screens are driven by setting text and tapping views, and server
 * replies are awaited by polling the main looper for a toast or view state. LoginManager's static
 * session carries over between steps. That is why tests log out or log in explicitly. The
 * PressUtil click clock is reset by reflection before each guarded tap.
 */
package com.mivono.charge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.mivono.charge.actvitys.ShareDetail;
import com.mivono.charge.actvitys.UserEdit;
import com.mivono.charge.events.LoginEvent;
import com.mivono.charge.http.ValidityChecker;
import com.mivono.charge.login.ForgetPsd;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.login.RegisterActivity;
import com.mivono.charge.mode.CaptchaSender;
import com.mivono.charge.shop.ShopCartActivity;
import com.mivono.charge.ui.WebViewActivity;
import com.mivono.charge.utils.PressUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import cn.sharesdk.framework.Platform;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: register, log in and out, reset the password, the me tab, the profile, the settings and
 * the invitation, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Taps a view; ButterKnife lets the next tap through once the main looper has turned. */
    static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * This counter is added to the time so that two numbers drawn in the same microsecond still
     * differ.
     */
    private static int mobiles;

    private static String freshMobile() {
        // The microsecond clock plus the counter, taken mod 10^8 and zero-padded, gives 11 digits.
        // For example, 4521 becomes "13800004521".
        return "138" + String.format("%08d", (System.nanoTime() / 1000 + ++mobiles) % 100000000);
    }

    /**
     * Text is set directly, so no key events or IME are involved.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitForToast(final String text) throws Exception {
        // Only the latest toast is compared, so a toast with the same text still showing from an
        // earlier step satisfies this at once.
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String waitForCode(final String mobile) throws Exception {
        // The hook returns null until the server has issued a code for that mobile.
        Backend.waitFor(() -> Backend.hook("lastPhoneCode", mobile) != null);
        return (String) Backend.hook("lastPhoneCode", mobile);
    }

    /** PressUtil lets a guarded button through once a second; the clock starts anew in each test. */
    private static void clickAllowed() throws Exception {
        Field last = PressUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Setting the last click far in the past lets the next guarded tap through. Half of
        // Long.MIN_VALUE keeps a difference taken from the current time inside the long range.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    private static String next(Activity activity) {
        // Each call takes the next queued start, so successive calls walk the started activities
        // in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registersWithThePhoneCode() throws Exception {
        // The server must be up before the screen is built, because the app reads its base URL
        // from the system property set there.
        Backend.start();
        String mobile = freshMobile();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.account, mobile);
        tap(screen.findViewById(R.id.resend));
        String code = waitForCode(mobile);
        type(screen, R.id.password, "abc123");

        clickAllowed();
        tap(screen.findViewById(R.id.register));
        // The empty-code check is local and shows its toast within the tap, so no wait is needed
        // here.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // The code chosen always differs from the issued one: 111111 if the server issued 000000,
        // else 000000.
        type(screen, R.id.captcha, code.equals("000000") ? "111111" : "000000");
        clickAllowed();
        tap(screen.findViewById(R.id.register));
        waitForToast("验证码错误");
        type(screen, R.id.captcha, code);
        // An unknown invitation code is refused by the server and keeps the screen open, which the
        // next assertion checks.
        type(screen, R.id.invest, "NOSUCHCODE");
        clickAllowed();
        tap(screen.findViewById(R.id.register));
        waitForToast("邀请码错误");
        assertFalse(screen.isFinishing());

        // With the invitation field emptied, the same phone code and password now register.
        type(screen, R.id.invest, "");
        clickAllowed();
        tap(screen.findViewById(R.id.register));
        waitForToast("注册成功");
        assertTrue(screen.isFinishing());
        assertTrue(LoginManager.isLogin());
        assertEquals(mobile, LoginManager.getMobile());
        assertTrue(ValidityChecker.checkLoginStatus(screen, 2));
    }

    @Test
    public void logsInKeepsTheSessionAndLogsOutFromTheSettings() throws Exception {
        String mobile = Backend.newUser();
        // newUser leaves the session logged in, so it is dropped before the login screen opens.
        LoginManager.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen prefills the last account used.
        assertEquals(mobile, ((EditText) login.findViewById(R.id.account)).getText().toString());
        type(login, R.id.password, "abc999");
        tap(login.findViewById(R.id.login));
        waitForToast("密码错误");
        assertFalse(LoginManager.isLogin());
        type(login, R.id.password, "abc123");
        tap(login.findViewById(R.id.login));
        waitForToast("登录成功");
        assertTrue(login.isFinishing());

        // a restart restores the saved session
        String session = LoginManager.getUser().getSession_id();
        LoginManager.setmUser(null);
        // With the in-memory user cleared, lastLogin must rebuild the session from what was saved.
        LoginManager.lastLogin();
        assertEquals(session, LoginManager.getUser().getSession_id());
        // the password is saved only hashed, and that logs in again
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(LoginManager.TAG, 0)
                .getString("pwd", "").contains("abc123"));
        LoginManager.setmUser(null);
        // After the in-memory user is cleared again, login1 must sign in from the saved
        // credentials alone.
        LoginManager.login1();
        assertTrue(LoginManager.isLogin());

        MeSet settings = Robolectric.buildActivity(MeSet.class).setup().get();
        Button out = (Button) settings.findViewById(R.id.outlogin);
        assertEquals("退出登录", out.getText().toString());
        clickAllowed();
        tap(out);
        waitForToast("退出账号成功");
        assertFalse(LoginManager.isLogin());
        // The settings button switches its label to 登录 once logged out.
        assertEquals("登录", out.getText().toString());
        LoginManager.lastLogin();
        // After logout, lastLogin finds no saved session, which shows the logout also cleared
        // storage.
        assertFalse(LoginManager.isLogin());
    }

    @Test
    public void resetsThePasswordWithAPhoneCode() throws Exception {
        String mobile = Backend.newUser();
        ForgetPsd screen = Robolectric.buildActivity(ForgetPsd.class).setup().get();
        assertEquals(mobile, ((EditText) screen.findViewById(R.id.account)).getText().toString());
        tap(screen.findViewById(R.id.resend));
        String code = waitForCode(mobile);
        type(screen, R.id.newpsd, "xyz789");
        type(screen, R.id.captcha, code.equals("000000") ? "111111" : "000000");
        tap(screen.findViewById(R.id.sure));
        waitForToast("验证码错误");
        type(screen, R.id.captcha, code);
        tap(screen.findViewById(R.id.sure));
        waitForToast("重置密码成功");
        assertTrue(screen.isFinishing());

        // LoginManager is called directly, so the check does not depend on a login screen. The old
        // password now fails and the new one succeeds.
        LoginManager.login(mobile, "abc123");
        assertFalse(LoginManager.isLogin());
        LoginManager.login(mobile, "xyz789");
        assertTrue(LoginManager.isLogin());
    }

    @Test
    public void theMeTabShowsTheUserAndOpensEachScreen() throws Exception {
        String mobile = Backend.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.me_radio));
        // A second idle runs whatever the tab switch itself posted, so the me tab's views are
        // filled in.
        shadowOf(getMainLooper()).idle();
        TextView name = (TextView) main.findViewById(R.id.username);
        // The default name is 用户 plus the last four digits; substring(7) of an 11-digit mobile
        // such as 13912345678 gives 5678.
        assertEquals("用户" + mobile.substring(7), name.getText().toString());

        // ids and screens are parallel arrays: the view at each index must start the activity at
        // the same index. The last three views all open WebViewActivity.
        int[] ids = {R.id.userlay, R.id.order, R.id.wallet, R.id.setting, R.id.rel6, R.id.rel2, R.id.rel3,
                R.id.rl_mine_cart, R.id.rel11, R.id.rel4, R.id.rel5, R.id.re20, R.id.rel7, R.id.rel9, R.id.vip};
        Class<?>[] screens = {UserEdit.class, MyOrder.class, MyWallet.class, MeSet.class, MyBill.class, Share.class,
                MyCoupon.class, ShopCartActivity.class, OrderListActivity.class, MyInvest.class, MyBuildeStation.class,
                HarvestAddressActivity.class, WebViewActivity.class, WebViewActivity.class, WebViewActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tap(main.findViewById(ids[i]));
            assertEquals(screens[i].getName(), next(main));
        }

        // A logged-out LoginEvent must reset the shown name without reopening the tab.
        EventBus.getDefault().post(new LoginEvent(false));
        assertEquals("尚未登录", name.getText().toString());
    }

    private static File png(Activity activity, File file, int side, boolean noise) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x33, 0x99, 0xcc));
        if (noise) {
            int[] pixels = new int[side * side];
            // The seed is fixed, so the noisy picture is identical on every run.
            java.util.Random random = new java.util.Random(1);
            for (int i = 0; i < pixels.length; i++) {
                // Random opaque pixels barely compress. A 1000×1000 noisy PNG therefore stays well
                // above 2 MB, while the flat colour alone compresses to a small file.
                pixels[i] = 0xff000000 | random.nextInt(0x1000000);
            }
            bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        }
        // Parent folders are created because the crop output path may point into a folder that
        // does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsTheNicknameAndTheAvatar() throws Exception {
        String mobile = Backend.newUser();
        UserEdit screen = Robolectric.buildActivity(UserEdit.class).setup().get();
        tap(screen.findViewById(R.id.nnamelay));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("小兔");
        tap(dialog.getActionButton(DialogAction.POSITIVE));
        final TextView nick = (TextView) screen.findViewById(R.id.nname);
        Backend.waitFor(() -> "小兔".equals(nick.getText().toString()));
        // Logging in again fetches the user from the server, which confirms the nickname was
        // stored there and not only on screen.
        LoginManager.login(mobile, "abc123");
        assertEquals("小兔", LoginManager.getUser().getOther_name());

        // an avatar picked from the album, cropped and uploaded
        changeAvatar(screen, 200, false);
        waitForToast("头像修改成功");
        assertTrue(LoginManager.getUserimg().startsWith("http"));
        assertEquals(LoginManager.getUserimg(), LoginManager.getUser().getIconUrl());

        // one over the backend's 2 MB limit is refused, and the refusal is told from the upload thread
        changeAvatar(screen, 1000, true);
        waitForToast("头像修改失败");
        // The failure toast replaced the size message, so showedToast searches all toasts shown
        // rather than the latest one.
        assertTrue(ShadowToast.showedToast("文件过大！"));
    }

    /** Picks a picture from the album for the avatar and crops it to a side x side picture. */
    private static void changeAvatar(Activity screen, int side, boolean noise) throws Exception {
        tap(screen.findViewById(R.id.imglay));
        shadowOf(getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnSelFromAlbums));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked photo is always a flat 600×600 picture. Only the cropped file written later
        // varies in size.
        File photo = png(screen, new File(screen.getCacheDir(), "photo.png"), 600, false);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The app names the crop's output file in EXTRA_OUTPUT. The test writes the cropped
        // picture there itself before replying.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(screen, new File(output.getPath()), side, noise);
        // The crop reply carries no data, because the app reads the picture from the output file.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void settingsSendFeedbackCheckTheVersionAndClearTheCache() throws Exception {
        Backend.newUser();
        MeSet settings = Robolectric.buildActivity(MeSet.class).setup().get();
        tap(settings.findViewById(R.id.fankui));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("希望多建几个充电桩");
        tap(dialog.getActionButton(DialogAction.POSITIVE));
        waitForToast("提交成功");

        tap(settings.findViewById(R.id.updatelay));
        waitForToast("已经是最新版本了");

        tap(settings.findViewById(R.id.aboutuslay));
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        // The about page opens WebViewActivity with a relative url extra.
        assertEquals("site/about", about.getStringExtra("url"));

        tap(settings.findViewById(R.id.clearlay));
        // The positive button of the confirmation dialog performs the clearing.
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        // After clearing, the cache size label must read 0KB.
        assertEquals("0KB", ((TextView) settings.findViewById(R.id.cache)).getText().toString());
    }

    @Test
    public void invitesAFriendAndListsThem() throws Exception {
        String mobile = Backend.newUser();
        Share share = Robolectric.buildActivity(Share.class).setup().get();
        final TextView code = (TextView) share.findViewById(R.id.invite_code);
        Backend.waitFor(() -> code.getText().toString().startsWith("我的邀请码:"));
        // The code is whatever follows the label prefix in the text view.
        String invite = code.getText().toString().substring("我的邀请码:".length());

        // the share service (a stand-in) reports a failure; a finished share is reported too
        tap(share.findViewById(R.id.share));
        // The second option in the share dialog goes through the share service, which reports a
        // failure here.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.lay2));
        waitForToast("分享失败");
        // onComplete is called directly, as the share SDK would call it on success.
        share.onComplete(null, Platform.ACTION_SHARE, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // a friend registers with the code
        String friend = freshMobile();
        CaptchaSender.sendMobileVCode(friend, CaptchaSender.SEND_TYPE_REGISTER);
        // Registering logs the friend in, so the inviter logs in again next, and the invitation
        // list then belongs to the inviter.
        LoginManager.register(friend, "abc123", (String) Backend.hook("lastPhoneCode", friend), invite);
        LoginManager.login(mobile, "abc123");

        tap(share.findViewById(R.id.page_skip_button));
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareDetail.class.getName(), intent.getComponent().getClassName());
        ShareDetail detail = Robolectric.buildActivity(ShareDetail.class, intent).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.listview);
        // The list fills in from a background request, so the wait lasts until the adapter exists
        // and holds the one friend.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("共计邀请成功1人", ((TextView) detail.findViewById(R.id.num)).getText().toString());
    }
}
