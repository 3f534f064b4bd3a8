/*
 * Builds the home tab: a splash overlay that is removed after one second, a banner carousel, a
 * list of news items and a title bar whose background fades in as the content scrolls. Three
 * GCAsyncTask subclasses fetch the banner images, one news page and the nearest station. Their
 * onPostExecute callbacks run on the UI thread and fill imgesUrl, list or near_lat/near_lng, then
 * hand the data to the banner, the list adapter or a bottom navigation dialog. Pull-to-refresh
 * clears the news list and fetches page one again, and fetches the banner again only until one
 * banner load has succeeded. onDestroyView cancels pending tasks before it unregisters from
 * EventBus and unbinds the views.
 */
package com.mivono.charge.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.stx.xhb.xbanner.XBanner;
import com.mivono.charge.ChargeApp;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.BuildStation;
import com.mivono.charge.actvitys.CarStore;
import com.mivono.charge.actvitys.GlassesStore;
import com.mivono.charge.actvitys.NearCharge;
import com.mivono.charge.actvitys.StationList;
import com.mivono.charge.actvitys.StationMap;
import com.mivono.charge.adpters.HomeNewsAdpter;
import com.mivono.charge.events.LocEvent;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.HomeNewsMode;
import com.mivono.charge.navi.NaviActivity;
import com.mivono.charge.ui.BottomDialogBuilder;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.ui.MyScrollView;
import com.mivono.charge.ui.NewsWebActivity;
import com.mivono.charge.ui.NoScrollListView;
import com.mivono.charge.ui.SplashScreen;
import com.mivono.charge.utils.HandlerUtil;
import com.mivono.charge.utils.PressUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomePage extends BaseFragment implements XBanner.XBannerAdapter, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener{
    @BindView(R.id.banner)
    XBanner banner;
    @BindView(R.id.loc)
    TextView loc;
    private HomeNewsAdpter adpter;
    @BindView(R.id.listview)
    NoScrollListView listview;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.titleLine)
    View titleLine;
    @BindView(R.id.title)
    LinearLayout title;
    @BindView(R.id.scrollView)
    MyScrollView scrollView;
    @BindView(R.id.top)
    FrameLayout top;
    @BindView(R.id.head_line)
    View headLine;
    @BindView(R.id.head_text)
    TextView headText;
    @BindView(R.id.titleLine1)
    View titleLine1;
    private Unbinder unbinder;
    @BindView(R.id.home_map)
    RelativeLayout homeMap;
    List<String> imgesUrl = new ArrayList<>();
    private SplashScreen splashScreen;
    private ArrayList<HomeNewsMode> list;
    /**
     * The three task handles are static, so all HomePage instances share them. Each new task of a
     * kind replaces the held handle, and onDestroyView cancels whichever one is held.
     */
    private static Asybannerdata as1;
    private static Asynewsdata as2;
    private static Asyneardata as3;
    private BottomDialogBuilder mBuilder;
    /**
     * Coordinates of the station returned by Asyneardata. The navigation dialog's click listener
     * reads them, so Asyneardata stores them before it calls shownavi.
     */
    private double near_lat, near_lng;
    // set once the banner has loaded, so a refresh does not reload it
    private boolean isfast = false;
    /**
     * Passed to Asynewsdata as the page number; onRefresh sets it back to 1 before each fetch.
     */
    private int page = 1;

    public static HomePage newInstance() {
        HomePage fragment = new HomePage();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay appears before the view is inflated; initView schedules its removal.
        splashScreen = new SplashScreen(getActivity());
        splashScreen.show(R.drawable.art_login_bg, SplashScreen.FADE_OUT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.ok_btn));
        // The spinner runs from the start. The news task's onPostExecute turns it off whether the
        // request succeeded or failed.
        swipeRefreshLayout.setRefreshing(true);
        // Runs the fade logic once before any scroll. With equal start and end values only the
        // branches keyed on position can change the title.
        changeAphla(0, 0);
        inithead();
        initView();
        return view;
    }

    private void inithead() {
        scrollView.setOnScrollistener(new MyScrollView.OnScrollistener() {
            @Override
            public void onScroll(int startY, int endY) {
                changeAphla(startY, endY);
            }
        });
    }

    /**
     * Maps the window Y of the top block to the title background alpha. Example: titleHeight 100
     * and backHeight 500 give a fade band from currentY 99 down to -400. Below -400 the alpha is
     * 255 and the header text and line become visible. At 0 or above the alpha is first set to 0.
     */
    private void changeAphla(int startY, int endY) {
        int titleHeight = title.getMeasuredHeight();
        int backHeight = top.getMeasuredHeight();
        int[] location = new int[2];
        top.getLocationInWindow(location);
        int currentY = location[1];
        if (currentY >= 0) {
            // mutate() gives this view its own drawable state, so changing the alpha does not
            // change other views that share the same background drawable.
            title.getBackground().mutate().setAlpha(0);
        }
        if ((currentY < titleHeight) && (currentY >= -(backHeight - titleHeight))) {
            // The alpha is the fraction of the band that has been scrolled. Example: currentY -200
            // with a 400 px band gives 200 / 400 * 255 = 127 after the int cast.
            int changeValue = (int) ((Math.abs(currentY) * 1.0) / ((backHeight - titleHeight) * 1.0) * 255);
            headText.setVisibility(View.INVISIBLE);
            headLine.setVisibility(View.INVISIBLE);
            // The alpha is applied only when the two scroll values differ. Equal values, as in the
            // first call from onCreateView, leave the background as the earlier branch set it.
            if (endY > startY) {
                title.getBackground().mutate().setAlpha(changeValue);
            } else if (endY < startY) {
                title.getBackground().mutate().setAlpha(changeValue);
            }
        }
        if (currentY < -(backHeight - titleHeight)) {
            title.getBackground().mutate().setAlpha(255);
            headText.setVisibility(View.VISIBLE);
            headLine.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        list = new ArrayList<>();
        // After one second the splash is removed and requestSomePermission runs, so the permission
        // request waits for the splash to go away.
        HandlerUtil.getInstance(getActivity()).postDelayed(new Runnable() {
            @Override
            public void run() {
                splashScreen.removeSplashScreen();
                requestSomePermission();
            }
        }, 1000);

        listview.setOnItemClickListener(this);
        // The banner and news requests start together and finish in any order; each one updates
        // only its own part of the screen.
        as1 = new Asybannerdata();
        as1.execute();
        as2 = new Asynewsdata(page);
        as2.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocEvent(LocEvent message) {
        // The event's payload is not read. The label shows whatever ChargeApp.city holds when the
        // event arrives.
        loc.setText(ChargeApp.city);
    }

    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        // XBanner calls this for each page. position indexes imgesUrl, which Asybannerdata fills
        // before it registers this fragment as the adapter.
        Glide.with(this).load(imgesUrl.get(position)).into((ImageView) view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick({R.id.seache,R.id.next_navi,R.id.near, R.id.navi, R.id.home_map, R.id.home_builde,
            R.id.home_carstore,R.id.home_bike,R.id.home_glassstore})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.seache:
                getActivity().startActivity(new Intent(getActivity(), StationList.class));
                break;
            case R.id.home_map:
                getActivity().startActivity(new Intent(getActivity(), StationMap.class));
                break;
            case R.id.near:
                isIntent(getActivity(), NearCharge.class);
                break;
            case R.id.navi:
            case R.id.next_navi:
                // A latitude of exactly 0 is treated as no fix, so a message is shown and no
                // request is made. Otherwise any running nearest-station task is cancelled, so
                // only the latest tap opens a dialog.
                if (ChargeApp.getLat() == 0) {
                    toastMessage("定位失败");
                } else {
                    if (as3 != null) {
                        as3.cancel(true);
                        as3 = null;
                    }
                    as3 = new Asyneardata();
                    as3.execute();
                }
                break;
            case R.id.home_builde:
                isIntent(getActivity(), BuildStation.class);
                break;
            case R.id.home_bike:
                PressUtil.intentYatu_Bike(getActivity());
                break;
            case R.id.home_carstore:
                isIntent(getActivity(), CarStore.class);
                break;
            case R.id.home_glassstore:
                isIntent(getActivity(), GlassesStore.class);
                break;
        }
    }

    /**
     * msg is shown as the dialog text. All three buttons share the click listener below.
     */
    private void shownavi(String msg) {
        new BottomDialogBuilder(getActivity())
                .setLayoutId(R.layout.bottom_navi_dialog)
                .setOnClickListener(R.id.localnavi, click)
                .setOnClickListener(R.id.gaode, click)
                .setOnClickListener(R.id.cancel, click)
                .show(msg);
    }

    /**
     * localnavi starts NaviActivity with near_lat and near_lng as the "lat" and "lng" extras.
     * gaode passes the same values to PressUtil.invokingGD. cancel has no branch here.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.localnavi) {
                Intent intent = new Intent(getActivity(), NaviActivity.class);
                intent.putExtra("lat",near_lat);
                intent.putExtra("lng",near_lng);
                getActivity().startActivity(intent);
            } else if(v.getId() == R.id.gaode){
                PressUtil.invokingGD(getActivity(),near_lat,near_lng);
            }
        }
    };


    /**
     * Only the first call for a list view hands list to a new adapter; later calls only notify.
     * The list therefore has to stay the same instance the adapter received.
     */
    private void SetList(ArrayList<HomeNewsMode> list) {
        if (listview.getAdapter() == null) {
            adpter = new HomeNewsAdpter(list, getActivity());
            listview.setAdapter(adpter);
            adpter.notifyDataSetChanged();
        } else {
            adpter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending tasks are cancelled and their handles cleared before the views are unbound,
        // because each task's onPostExecute writes to bound views.
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        if (as2 != null) {
            as2.cancel(true);
            as2 = null;
        }
        if (as3 != null) {
            as3.cancel(true);
            as3 = null;
        }
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so each created view registers exactly
        // once.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner plays only between onResume and onStop.
        banner.startAutoPlay();
    }


    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(getActivity(), NewsWebActivity.class);
        // The detail URL is built from the item's news_id, and the whole item is also passed as
        // the "news" extra. position indexes list directly, which works because the adapter was
        // built over this same list instance.
        intent.putExtra("url","news/get-news-page?news_id="+list.get(position).getId());
        intent.putExtra("title","详情");
        Bundle bundle=new Bundle();
        bundle.putSerializable("news",list.get(position));
        intent.putExtras(bundle);
        getActivity().startActivity(intent);

    }

    @Override
    public void onRefresh() {
        // Clearing and notifying empties the list on screen first; Asynewsdata appends the fresh
        // page when it returns.
        list.clear();
        SetList(list);
        page = 1;
        as2 = new Asynewsdata(page);
        as2.execute();
        // isfast is false until a banner response with status 1 arrives. Until then each refresh
        // cancels any earlier banner task and requests the banner again.
        if (!isfast) {
            if (as1 != null) {
                as1.cancel(true);
                as1 = null;
            }
            as1 = new Asybannerdata();
            as1.execute();
        }
    }

    /**
     * Fetches one page of news. onPostExecute appends each item to the fragment's list and
     * refreshes the adapter.
     */
    public class Asynewsdata extends GCAsyncTask<String, Void, JSONObject> {
        private int page;
        private String msg = "";

        public Asynewsdata(int page) {
            super(getActivity(), null);
            this.page = page;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            String str = "news/get-news-list?page=" + page;
            try {
                object = HttpProxy.excuteRequest(str, null, null);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The spinner stops on every outcome, failure included.
            swipeRefreshLayout.setRefreshing(false);
            System.out.println(result + "pppp");
            if (result == null) {
                toastMessage(msg);
            } else {
                // Only status 1 adds items; any other status leaves the list as it is and shows no
                // message.
                if (result.optInt("status") == 1) {
                    JSONArray list1 = result.optJSONArray("list");
                    for (int i = 0; i < list1.length(); i++) {
                        JSONObject obj = list1.optJSONObject(i);
                        HomeNewsMode m = new HomeNewsMode();
                        // Missing keys do not throw here: org.json's optString gives "" and optInt
                        // gives 0.
                        m.setImgur(obj.optString("slide_src"));
                        m.setTitle(obj.optString("title"));
                        m.setId(obj.optInt("news_id"));
                        m.setAuthor(obj.optString("author"));
                        m.setTime(obj.optString("addtime"));
                        m.setIntro(obj.optString("intro"));
                        list.add(m);
                    }
                    SetList(list);
                }
            }

        }
    }

    /**
     * When the user is not logged in, LoginActivity opens instead of toclass, and the login intent
     * carries no reference to toclass.
     */
    private void isIntent(Context context, Class toclass) {
        if (!LoginManager.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, toclass);
            context.startActivity(intent);
        }
    }

    /**
     * Fetches the banner image URLs. On status 1 it sets isfast, refills imgesUrl and rebinds the
     * banner with this fragment as its image loader.
     */
    public class Asybannerdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asybannerdata() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            String str = "index/get-slide";
            try {
                object = HttpProxy.excuteRequest(str, null, null);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
            } else {
                if (result.optInt("status") == 1) {
                    isfast = true;
                    JSONArray list = result.optJSONArray("list");
                    // Clearing first makes a reload replace the URLs instead of appending to them.
                    imgesUrl.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.optJSONObject(i);
                        imgesUrl.add(obj.optString("slide_src"));
                    }
                    // The data is set before the adapter, so loadBanner finds imgesUrl already
                    // filled for every position.
                    banner.setData(imgesUrl, null);
                    banner.setmAdapter(HomePage.this);
                }
            }
        }
    }

    /**
     * Requests the nearest station for the application's current coordinates. On status 1 it
     * stores the station's coordinates and shows the navigation dialog with the station name.
     */
    public class Asyneardata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asyneardata() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            // The coordinates are read when the background work runs, not when the button was
            // tapped.
            String str = "station/navigation?lat=" + ChargeApp.getLat() + "&lon=" + ChargeApp.getLang();
            try {
                object = HttpProxy.excuteRequest(str, null, null);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            System.out.println(result+"sss");
            if (result == null) {
                toastMessage(msg);
            } else {
                if(result.optInt("status")==1) {
                    // The station's data sits under the "list" object. optDouble returns NaN for a
                    // missing coordinate, and that NaN would then reach the navigation intents.
                    String name = result.optJSONObject("list").optString("name");
                    near_lat = result.optJSONObject("list").optDouble("latitude");
                    near_lng = result.optJSONObject("list").optDouble("longitude");
                    name = "将导航至: " + name;
                    shownavi(name);
                }
            }
        }
    }

}
