/*
 * Shows one shop product's detail page: an image banner, three tabbed fragments, a share sheet and
 * a bottom popup for choosing a colour variant and quantity. onCreate reads the product from the
 * intent, builds the share helper, shows a progress dialog and starts Asynewsdata. When that
 * request returns, its handler fills the banner, the parallel per-colour lists and the tabs.
 * showShopWindow reads those lists, so the popup works only after the detail data has arrived. The
 * quantity `count` and the selected variant are shared by the popup, the quantity dialog, the cart
 * request (AsyAddShop) and the order screen.
 */
package com.mivono.charge.actvitys;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.stx.xhb.xbanner.XBanner;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivono.charge.R;
import com.mivono.charge.adpters.BaseViewPagerAdapter;
import com.mivono.charge.adpters.CarColorAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.fragments.carstore.CommentFragment;
import com.mivono.charge.fragments.carstore.DetailFragment;
import com.mivono.charge.fragments.carstore.IntroFragment;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.CarLiskeModel;
import com.mivono.charge.mode.CarStoreMode;
import com.mivono.charge.mode.ShareModel;
import com.mivono.charge.shop.ShopCartActivity;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.UtilTool;
import com.mivono.charge.widgets.BottomDialogBuilder;
import com.mivono.charge.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车商城-车详情
 */
public class CarDetailActivity extends BaseActivity implements XBanner.XBannerAdapter,PlatformActionListener, Handler.Callback {

    /**
     * Both come from the detail response's "list" object and are sent back unchanged by the
     * add-to-cart request.
     */
    String store_id;
    String buy_type;
    /**
     * Serializable product passed in the "car_detail" extra; initdata reads its picture, title and
     * id to build the share content, so that extra must be present.
     */
    private CarStoreMode carDatail;
    @BindView(R.id.banner)
    XBanner banner;
    /**
     * Banner image URLs from the response's "pic" array; loadBanner indexes into this same list by
     * banner position.
     */
    List<String> imgesUrl = new ArrayList<String>();
    List<String> mTitleDataList = new ArrayList<>();
    List<Fragment> fragmentList = new ArrayList<>();
    MagicIndicator magicIndicator;
    ViewPager mViewPager;
    public ArrayList<CarLiskeModel> carLiskList;
    TextView tv_num;
    /**
     * Static, so only the latest progress dialog is held; the detail task dismisses it when its
     * result arrives.
     */
    private static MaterialDialog dlg;
    /**
     * Defaults to -1 when the "car_id" extra is absent, and is sent as the "pro_id" value in both
     * requests.
     */
    int car_id;
    int isGlassess;
    String pro_no;
    /**
     * buy_type_str is appended to the colour name in the popup's selection line.
     */
    public String  stock, price, buy_type_str;
    private Asynewsdata as;
    private AsyAddShop aas;
    /**
     * Order quantity shared by the popup's +/- buttons, the quantity dialog, the cart request and
     * the order intent; it starts at 1 and keeps its value across popup openings.
     */
    private int count = 1;
    /**
     * Parallel lists indexed by colour variant: entry i of each list describes the same variant,
     * so a list shorter than colorList makes a tap at that index fail.
     */
    public ArrayList<String> colorList, color_picList, color_stockList,colorNameList,colorPriceList, pro_noList;
    /**
     * The variant currently chosen in the popup; reset to index 0 each time the popup opens and
     * updated on each colour tap.
     */
    String selectedImg, selectedName, selectedPrice, selectedStock,selectedPro_no;
    /**
     * Rebuilt on each purchase tap to hold exactly one quantity and one product number, matched by
     * index, for ConfirmOrderActivity.
     */
    ArrayList<String> selectedPro_numList = new ArrayList<>();
    ArrayList<String> selectedPro_noList = new ArrayList<>();
    ImageView color_pic, cart;
    RelativeLayout mRootRl;
    /**
     * Path and position buffer for the add-to-cart animation; mCurrentPosition is reused on every
     * animation frame instead of being allocated anew.
     */
    private PathMeasure mPathMeasure;
    private float[] mCurrentPosition = new float[2];

    private ShareModel model;
    private SharePopupWindow share;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing int extras fall back to -1; pro_no is sent as-is in the detail request and may
        // be null.
        pro_no = getIntent().getStringExtra("pro_no");
        car_id = getIntent().getIntExtra("car_id", -1);
        isGlassess = getIntent().getIntExtra("isGlassess", -1);
        carDatail = (CarStoreMode) getIntent().getSerializableExtra("car_detail");

        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        // 将应用的appId注册到微信
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        // An exception from share SDK initialisation is caught and ignored, so the detail page
        // still loads.
        try {
            //分享功能
            ShareSDK.initSDK(this);
        } catch (Exception e) {
        }

        // Must run after api is created above, because the share popup helper is constructed with
        // it.
        initdata();
        as = new Asynewsdata();
        as.execute();
        carLiskList = new ArrayList<>();
        colorList = new ArrayList<>();
        color_picList = new ArrayList<>();
        colorNameList = new ArrayList<>();
        colorPriceList = new ArrayList<>();
        color_stockList = new ArrayList<>();
        pro_noList = new ArrayList<>();
        setPageTitle("商品详情");
        setPageBack(null);
        // The dialog is created after the task is started; the task's result handler dismisses it.
        showDlg();
    }

    /**
     * Modal progress dialog that ignores outside touches; its reference goes into the static dlg
     * so the detail task can close it.
     */
    private void showDlg() {
        dlg = new MaterialDialog.Builder(CarDetailActivity.this).title("请稍候").
                content("加载中..").progress(true, 0).canceledOnTouchOutside(false).
                show();
    }

    /**
     * Builds the share content from the intent's product: its small picture, its title, and a page
     * URL of BASE_URL plus the news path and the product id, then hands it to the share popup with
     * this activity as listener.
     */
    private void initdata() {
        model = new ShareModel();
        model.setImageUrl(carDatail.getSmall_pic());
        model.setText(carDatail.getTitle());
        model.setUrl(Constants.BASE_URL + "news/get-news-page?news_id=" + carDatail.getId());
        share = new SharePopupWindow(this, api);
        share.initShareParams(model);
        share.setPlatformActionListener(this);
    }


    /**
     * Share icon tap opens the bottom share sheet.
     */
    @OnClick({R.id.iv_share})
    public void onViewClicked() {
        showShare();
    }

    /**
     * Main button opens the variant and quantity popup.
     */
    @OnClick(R.id.btn)
    public void onBtnClick() {
        showShopWindow();

    }

    /**
     * Opens a bottom sheet from share_layout whose four entries all use one listener; the clicked
     * view's id picks which share target on the share helper is called.
     */
    private void showShare() {
        View.OnClickListener click = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Ids without a case fall through and do nothing.
                switch (view.getId()) {
                    case R.id.lay1:
                        share.wechat();
                        break;
                    case R.id.lay2:
                        share.qq();
                        break;
                    case R.id.lay3:
                        share.WechatMoments();
                        break;
                    case R.id.lay4:
                        share.qzone();
                        break;
                }
            }
        };
        new BottomDialogBuilder(this)
                .setLayoutId(R.layout.share_layout)
                .setOnClickListener(R.id.lay1, click)
                .setOnClickListener(R.id.lay2, click)
                .setOnClickListener(R.id.lay3, click)
                .setOnClickListener(R.id.lay4, click)
                .show();
    }


    @Override
    public void initViews() {
        setContentView(R.layout.activity_car_detail);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    }


    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        Glide.with(this).load(imgesUrl.get(position)).into((ImageView) view);
    }

    /**
     * Builds a new popup each time it is called; listeners inside capture this popup and its
     * content view, and the activity fields color_pic, tv_num, cart and mRootRl are repointed to
     * the newest popup's views.
     */
    private void showShopWindow() {
        final PopupWindow popupWindow = new PopupWindow();
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_car_shop, null, false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Anchored to the banner's window, at the bottom edge, raised 50 pixels.
        popupWindow.showAtLocation((View) findViewById(R.id.banner), Gravity.BOTTOM, 0, 50);
        color_pic = (ImageView) contentView.findViewById(R.id.color_pic);
        // Reads index 0 of the colour lists, so it relies on the detail request having filled
        // them.
        selectedImg = color_picList.get(0);
        TextView selected_msg = (TextView) contentView.findViewById(R.id.selected_msg);
        TextView tv_stock = (TextView) contentView.findViewById(R.id.stock);
        TextView tv_price = (TextView) contentView.findViewById(R.id.price);
        tv_num = (TextView) contentView.findViewById(R.id.tv_num);
        // Shows the quantity kept from any earlier opening, since count is not reset here.
        tv_num.setText(String.valueOf(count));
        cart = (ImageView) contentView.findViewById(R.id.cart);
        mRootRl = (RelativeLayout) contentView.findViewById(R.id.mRootRl);
        RecyclerView listview = (RecyclerView) contentView.findViewById(R.id.listview);
        // The cart icon closes the popup and opens the shopping cart screen.
        contentView.findViewById(R.id.cart).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(contentView.getContext(), ShopCartActivity.class);
                startActivity(intent);
            }
        });
        // Adapter gets the colour values; the click listener below keeps its highlighted row in
        // sync with the selected fields.
        final CarColorAdapter carColorAdapter = new CarColorAdapter(colorList, (Activity) contentView.getContext());
        selectedImg = color_picList.get(0);
        selectedName = colorNameList.get(0);
        selectedPrice = colorPriceList.get(0);
        selectedStock=color_stockList.get(0);
        selectedPro_no=pro_noList.get(0);
        // The first variant is shown before any tap: 90x90 centre-cropped picture with a
        // placeholder while loading.
        Glide.with(contentView.getContext()).load(selectedImg).placeholder(R.drawable.yatulogo).override(90, 90).centerCrop().into(color_pic);
        selected_msg.setText(selectedName+" + "+buy_type_str);
        tv_price.setText("¥ "+selectedPrice);
        tv_stock.setText("库存："+selectedStock);
        carColorAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Highlights the tapped row, then copies entry `position` of every parallel list
                // into the selected fields and refreshes picture, label, price and stock.
                carColorAdapter.setSelection(position);
                selectedImg = color_picList.get(position);
                selectedName = colorNameList.get(position);
                selectedPrice = colorPriceList.get(position);
                selectedStock=color_stockList.get(position);
                selectedPro_no=pro_noList.get(position);
                Glide.with(contentView.getContext()).load(selectedImg).placeholder(R.drawable.yatulogo).override(90, 90).centerCrop().into(color_pic);
                selected_msg.setText(selectedName+" + "+buy_type_str);
                tv_price.setText("¥ "+selectedPrice);
                tv_stock.setText("库存："+selectedStock);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(contentView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listview.setLayoutManager(manager);
        listview.setAdapter(carColorAdapter);
        // Each tap creates and starts a fresh cart task, which sends the current count and
        // selectedPro_no; on success it animates color_pic into the cart icon.
        contentView.findViewById(R.id.add_car_shop_cart).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                aas = new AsyAddShop();
                aas.execute();
            }
        });
        // Tapping the number opens a dialog for typing a quantity.
        contentView.findViewById(R.id.tv_num).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                showDialog(view);
            }
        });
        contentView.findViewById(R.id.iv_increase).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // No upper bound is applied here; stock is only displayed, not checked.
                count += 1;
                tv_num.setText(String.valueOf(count));
            }
        });
        contentView.findViewById(R.id.iv_deincrease).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Quantity never goes below 1: with count at 1 this does nothing.
                if (count > 1) {
                    count -= 1;
                    tv_num.setText(String.valueOf(count));
                }
            }
        });
        contentView.findViewById(R.id.purchase).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Sends one line item to the order screen: flag 1 plus two one-element lists, e.g.
                // count 3 and product number P gives ["3"] and ["P"].
                popupWindow.dismiss();
                // Cleared first so repeated purchases never carry items from a previous tap.
                selectedPro_numList.clear();
                selectedPro_noList.clear();
                selectedPro_numList.add(String.valueOf(count));
                selectedPro_noList.add(selectedPro_no);
                Intent intent = new Intent(CarDetailActivity.this, ConfirmOrderActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("selectedPro_numList", selectedPro_numList);
                intent.putExtra("selectedPro_noList", selectedPro_noList);
                startActivity(intent);
            }
        });
        contentView.findViewById(R.id.iv_fork).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                popupWindow.dismiss();
            }
        });


    }


    /**
     * Quantity editor: the text field starts at the current count, and the keyboard is requested
     * once the dialog is shown, against the view that was tapped.
     */
    private void showDialog(final View showCountView) {
        final AlertDialog.Builder alertDialog_Builder = new AlertDialog.Builder(CarDetailActivity.this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_num, null);
        final AlertDialog dialog = alertDialog_Builder.create();
        dialog.setView(view);

        final EditText num = (EditText) view.findViewById(R.id.dialog_num);
        num.setText("" + count);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Uses the tapped tv_num as the focus target rather than the dialog's own field.
                UtilTool.showKeyboard(getApplicationContext(), showCountView);
            }
        });

        TextView increase = (TextView) view.findViewById(R.id.dialog_increaseNum);
        TextView DeIncrease = (TextView) view.findViewById(R.id.dialog_reduceNum);
        TextView pButton = (TextView) view.findViewById(R.id.dialog_Pbutton);
        TextView nButton = (TextView) view.findViewById(R.id.dialog_Nbutton);
        nButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dialog.dismiss();
            }
        });
        // Confirm parses the trimmed text: "5" sets count to 5 and updates both the field and the
        // popup number.
        pButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                int input;
                try {
                    // Empty or non-numeric text throws here and the catch closes the dialog with
                    // count unchanged.
                    input = Integer.parseInt(num.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // 输入为空或非数字时保留原数量
                    dialog.dismiss();
                    return;
                }
                // When the input is 0 or less, the dialog closes and count stays as shown.
                if (input <= 0) {
                    dialog.dismiss();
                } else {
                    count = input;
                    num.setText(String.valueOf(count));
                    tv_num.setText(String.valueOf(count));
                    dialog.dismiss();
                }
            }
        });
        // The dialog's +/- buttons change count at once, so dismissing with the cancel button
        // keeps the change.
        increase.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                count += 1;
                num.setText(String.valueOf(count));
                tv_num.setText(String.valueOf(count));
            }
        });

        DeIncrease.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Same floor of 1 as the popup's minus button.
                if (count > 1) {
                    count -= 1;
                    num.setText(String.valueOf(count));
                    tv_num.setText(String.valueOf(count));
                }
            }
        });
        dialog.show();

    }

    /**
     * Animates a 100x100 copy of the given image along a curve from that image's centre to the
     * cart icon inside mRootRl, then removes the copy.
     */
    private void addGoodToCar(ImageView imageView) {
        final ImageView view = new ImageView(this);
        view.setImageDrawable(imageView.getDrawable());
        // Added with no layout rules, the copy sits at mRootRl's top-left, so its translation
        // equals the path coordinates in that parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        mRootRl.addView(view, layoutParams);
        //测量父布局坐标
        int[] parentLoc = new int[2];
        // Window positions of the parent, the source image and the cart are all subtracted to get
        // coordinates relative to mRootRl.
        mRootRl.getLocationInWindow(parentLoc);

        int startLoc[] = new int[2];
        imageView.getLocationInWindow(startLoc);
        //测量购物车坐标
        int endLoc[] = new int[2];
        cart.getLocationInWindow(endLoc);
        //箭头-商品起始点
        float startX = startLoc[0] - parentLoc[0] + imageView.getWidth() / 2;
        float startY = startLoc[1] - parentLoc[1] + imageView.getHeight() / 2;
        //抛物线-终点
        float toX = endLoc[0] - parentLoc[0] + cart.getWidth() / 3;
        float toY = endLoc[1] - parentLoc[1];
        /**
         * 绘制曲线路径
         */
        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point is at the horizontal midpoint and the start height, so the curve
        // leaves level and bends toward the cart.
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        mPathMeasure = new PathMeasure(path, false);
        // Animates distance along the path from 0 to its full length in one second at constant
        // speed.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) :
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                mPathMeasure.getPosTan(value, mCurrentPosition, null);//mCurrentPosition此时就是中间距离点的坐标值
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                view.setTranslationX(mCurrentPosition[0]);
                view.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The temporary copy is removed once the flight ends.
                mRootRl.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            toastMessage("分享失败");
        }
        return false;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
        toastMessage("取消分享");
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Fetches the product detail; on a status of 1 it fills the banner, the per-variant lists and
     * the tabs.
     */
    public class Asynewsdata extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject myJSON = null;
            JSONObject myObject = null;
            try {
                // 创建请求项
                String requestTag = "mall-product/get-product-detail";
                // Request body is a set of numbered pairs: keyN holds a parameter name and valueN
                // its value; accumulate on a key not yet present stores the value just as put
                // would.
                myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.put("key2", "pro_id");
                myJSON.accumulate("value2", car_id);
                myJSON.put("key3", "pro_no");
                myJSON.accumulate("value3",pro_no);
                Log.e("aaaa", "~~~~" + pro_no);
                // 执行请求
                myObject = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException keeps its own text for the toast; any other failure shows the
                // network message.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
                myObject = null;
            }
            return myObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            dlg.dismiss();
            if (null == result) {
                toastMessage(msg);
            } else {
                JSONArray jarray = null;
                if (result.optInt("status") == 1) {
                    JSONObject jobject2 = result.optJSONObject("list");
                    buy_type_str = jobject2.optString("buy_type_str");
                    buy_type=jobject2.optString("buy_type");
                    stock=jobject2.optString("stock");
                    price=jobject2.optString("price");
                    // The banner is filled with every entry of "pic", in order.
                    jarray = jobject2.optJSONArray("pic");
                    for (int i = 0; i < jarray.length(); i++) {
                        try {
                            imgesUrl.add((String) jarray.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    banner.setData(imgesUrl, null);
                    banner.setmAdapter(CarDetailActivity.this);
                    // The store id is sent back with the cart request.
                    store_id = jobject2.optJSONObject("store_msg").optString("id");
                    // Each variant array is read in its own try, so a missing key leaves only that
                    // list empty while the others still fill.
                    try {
                        JSONArray json = jobject2.getJSONArray("color");
                        for (int i = 0; i < json.length(); i++) {
                            colorList.add(json.get(i) + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray json_color_pic = jobject2.getJSONArray("color_pic");
                        Log.e("colorImags", String.valueOf(json_color_pic));
                        for (int i = 0; i < json_color_pic.length(); i++) {
                            color_picList.add(json_color_pic.get(i) + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray json_name = jobject2.getJSONArray("color_name");
                        for (int i = 0; i < json_name.length(); i++) {
                            Log.e("color_name", (String) json_name.get(i));
                            colorNameList.add((String) json_name.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray json_color_price = jobject2.getJSONArray("color_price");
                        for (int i = 0; i < json_color_price.length(); i++) {
                            colorPriceList.add(json_color_price.get(i) + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray json_color_stock = jobject2.getJSONArray("color_stock");
                        for (int i = 0; i < json_color_stock.length(); i++) {
                            color_stockList.add(json_color_stock.get(i) + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray json_pro_no = jobject2.getJSONArray("pro_no");
                        for (int i = 0; i < json_pro_no.length(); i++) {
                            pro_noList.add(json_pro_no.get(i) + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Titles and fragments are added in matching order, so tab i shows fragment i.
                    mTitleDataList.add("简介");
                    mTitleDataList.add("详情");
                    mTitleDataList.add("评论");
                    fragmentList.add(new IntroFragment());
                    fragmentList.add(new DetailFragment());
                    fragmentList.add(new CommentFragment());
                    mViewPager.setAdapter(new BaseViewPagerAdapter(getSupportFragmentManager(), fragmentList));
                   // Adjust mode spreads the three titles across the available width.
                   CommonNavigator commonNavigator = new CommonNavigator(getApplication());
                    commonNavigator.setAdjustMode(true);
                    commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                        @Override
                        public int getCount() {
                            // Tab count follows the title list, 3 after a successful load.
                            return null == mTitleDataList ? 0 : mTitleDataList.size();
                        }

                        @Override
                        public IPagerTitleView getTitleView(Context context, final int index) {
                            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                            simplePagerTitleView.setNormalColor(Color.parseColor("#8e8e8e"));
                            simplePagerTitleView.setSelectedColor(Color.parseColor("#7abc12"));
                            simplePagerTitleView.setText(mTitleDataList.get(index));
                            simplePagerTitleView.setTextSize(16);
                            // 加粗
                            simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            simplePagerTitleView.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View v) {
                                    // Tapping a title switches the pager to that page.
                                    mViewPager.setCurrentItem(index);
                                }
                            });
                            return simplePagerTitleView;
                        }

                        @Override
                        public IPagerIndicator getIndicator(Context context) {
                            LinePagerIndicator indicator = new LinePagerIndicator(context);
                            indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                            indicator.setColors(Color.parseColor("#7abc12"));
                            return indicator;
                        }
                    });
                    magicIndicator.setNavigator(commonNavigator);
                    LinearLayout titleContainer = commonNavigator.getTitleContainer();
                    titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                    // Binds the indicator to the pager so swiping moves the highlighted tab.
                    ViewPagerHelper.bind(magicIndicator, mViewPager);
                }
            }
        }

        /**
         * Passes the activity to the task base class with a null second argument.
         */
        public Asynewsdata() {
            super(CarDetailActivity.this, null);
        }
    }

    /**
     * Adds the selected variant to the cart; on a status of 1 it toasts success and plays the
     * flying-image animation.
     */
    public class AsyAddShop extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject myJSON = null;
            JSONObject myObject = null;
            try {
                // 创建请求项
                String requestTag = "mall-product/add-shop-cart";
                // Same numbered key/value body as the detail request, with six pairs for product,
                // quantity, variant, store and buy type.
                myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.put("key2", "pro_id");
                myJSON.accumulate("value2", car_id);
                myJSON.put("key3", "num");
                // The quantity at the time the request starts, as shown in the popup.
                myJSON.accumulate("value3", count);
                myJSON.put("key4", "pro_no");
                myJSON.accumulate("value4",selectedPro_no);
                myJSON.put("key5", "store_id");
                myJSON.accumulate("value5",store_id);
                myJSON.put("key6", "buy_type");
                myJSON.accumulate("value6",buy_type);
                // 执行请求
                myObject = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
                myObject = null;
            }
            return myObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (null == result) {
                toastMessage(msg);
            } else {
                // Any other status gives no message to the user.
                if (result.optInt("status") == 1) {
                    toastMessage("添加成功");
                    // Animates from the picture in the most recently opened popup, since color_pic
                    // is repointed on each opening.
                    addGoodToCar(color_pic);
                }
            }
        }

        public AsyAddShop() {
            super(CarDetailActivity.this, null);
        }
    }
}
