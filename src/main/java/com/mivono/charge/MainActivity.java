/*
 * Hosts the main tab screen: a radio group switches among four fragments kept in one container,
 * and the community tab, me tab and scan button send logged-out users to the login screen instead.
 * onCreate may show a guide dialog on first run, then calls LoginManager.lastLogin, shows the home
 * tab, starts location updates and schedules Update(false) two seconds later. Each successful
 * location fix stores latitude and longitude in ChargeApp, and the first fix that carries a city
 * also sets ChargeApp.city and posts a LocEvent. Back must be pressed twice within one second to
 * exit.
 */
package com.mivono.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.android.util.ApkUtils;
import com.mivono.charge.events.LocEvent;
import com.mivono.charge.fragments.ActivityPage;
import com.mivono.charge.fragments.BaseFragment;
import com.mivono.charge.fragments.CommunityPage;
import com.mivono.charge.fragments.HomePage;
import com.mivono.charge.fragments.MePage;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.ui.GuideMapDialog;
import com.mivono.charge.utils.HandlerUtil;
import com.mivono.charge.zxing.activity.QrCodeActivity;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements AMapLocationListener {


    @BindView(R.id.main_group)
    RadioGroup mainGroup;
    @BindView(R.id.home_radio)
    RadioButton homeRadio;
    @BindView(R.id.act_radio)
    RadioButton actRadio;
    @BindView(R.id.news_radio)
    RadioButton newsRadio;
    @BindView(R.id.me_radio)
    RadioButton meRadio;
    /**
     * Gates the city update in onLocationChanged. The first successful fix with a non-empty
     * city sets ChargeApp.city, posts a LocEvent and clears it.
     */
    private boolean isfrist = true;
    /**
     * The four fragments are created once with the activity and reused, so displayFragment can
     * show an already added instance instead of adding a new one.
     */
    private HomePage homePage = new HomePage();
    private ActivityPage activityPage = new ActivityPage();
    private CommunityPage communityPage = new CommunityPage();
    private MePage mePage = new MePage();


    @BindView(R.id.sao)
    Button sao;
    /**
     * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
     * first press always pass the 1000 ms check in onBackPressed.
     */
    private long startTime = 0;
    private AMapLocationClient mlocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApkUtils.isFirstRun(this)) {
            new GuideMapDialog(this).show();
        }

        LoginManager.lastLogin();

        displayFragment(homePage);
        initLocation();

        // Runs Update(false) once, 2000 ms after onCreate, through the handler from HandlerUtil.
        HandlerUtil.getInstance(this).postDelayed(new Runnable() {
            @Override
            public void run() {
                Update(false);
            }
        }, 2000);

    }


    @Override
    public void initViews() {
        setContentView(R.layout.activity_main);

    }

    @OnClick({R.id.home_radio, R.id.act_radio, R.id.news_radio, R.id.me_radio, R.id.sao})
    public void onViewClicked(View view) {
        // Home and activity tabs always switch. News and me switch only when logged in; otherwise
        // LoginActivity opens and the displayed fragment stays as it was. The scan button goes
        // through isIntent.
        switch (view.getId()) {
            case R.id.home_radio:
                displayFragment(homePage);
                break;
            case R.id.act_radio:
                displayFragment(activityPage);
                break;
            case R.id.news_radio:
                if (LoginManager.isLogin()) {
                    displayFragment(communityPage);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.me_radio:
                if (LoginManager.isLogin()) {
                    displayFragment(mePage);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.sao:
                isIntent(this, QrCodeActivity.class);
                break;
        }
    }


    /**
     * Builds one transaction that hides every added tab fragment and then shows the target, or
     * adds it to main_stage_layout on first use and passes it to BaseFragment.setFragment. For
     * example, the first tap on the activity tab hides home and adds activityPage; a later tap on
     * home hides activityPage and shows the existing homePage.
     */
    private void displayFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(transaction, homePage);
        hideFragment(transaction, activityPage);
        hideFragment(transaction, communityPage);
        hideFragment(transaction, mePage);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_stage_layout, fragment);
            BaseFragment.setFragment(fragment);
        }
        // Commits even if the activity state is already saved; in that case the tab change can be
        // lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction transaction, Fragment fragment) {
        // Fragments not yet added are skipped, since there is nothing in the container to hide.
        if (fragment != null && fragment.isAdded())
            transaction.hide(fragment);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 means the fix succeeded. Any other code is printed with its error info
            // and leaves the city and coordinates unchanged.
            if (amapLocation.getErrorCode() == 0) {
                if (isfrist) {
                    // A fix with an empty city leaves isfrist true, so the next fix tries again.
                    if (!amapLocation.getCity().equals("")) {
                        ChargeApp.city = amapLocation.getCity();
                        EventBus.getDefault().post(new LocEvent());
                        isfrist = false;
                    }
                }
                // Coordinates are refreshed on every successful fix, not only the first one, at
                // the 5000 ms interval set in initLocation.
                ChargeApp.setLat(amapLocation.getLatitude());
                ChargeApp.setLang(amapLocation.getLongitude());

            } else {
                System.out.println(amapLocation.getErrorCode() + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Starts continuous battery-saving updates with this activity as listener. onDestroy
     * unregisters it and stops and destroys the client.
     */
    public void initLocation(){
        //初始化client
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(5000);
        //设置定位参数
        mLocationOption.setOnceLocation(false);// 是否单次定位
        mLocationOption.setOnceLocationLatest(false);// 是否等待wifi刷新
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

    }

    /**
     * Opens Target only for a logged-in user; otherwise it opens LoginActivity, and the user has
     * to tap again after logging in.
     */
    private void isIntent(Context context, Class Target) {
        if (!LoginManager.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            Intent intento = new Intent(context, Target);
            context.startActivity(intento);
        }
    }


    @Override
    public void onBackPressed() {
        // Example: with startTime 0, a press at 10000 ms gives a gap of at least 1000, so it shows
        // the toast and sets startTime to 10000. A press at 10600 ms gives a gap of 600 and exits.
        // A press at 11500 ms would instead show the toast again.
        long curTime = System.currentTimeMillis();
        if (curTime - startTime >= 1000) {
            toastMessage("再按一次退出");
            startTime = curTime;
        } else {
            // The exit broadcast is sent before System.exit(0), which ends the process.
            sendBroadcast(new Intent("com.mivono.charge.action.ExitApplication"));
            System.exit(0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销定位监听，停止并销毁定位
        mlocationClient.unRegisterLocationListener(this);
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
        // Cleared after destroy so the released client is not referenced again.
        mlocationClient = null;
    }
}
