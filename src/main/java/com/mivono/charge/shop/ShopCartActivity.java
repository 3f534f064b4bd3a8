/*
 * Shows the signed-in user's shopping cart and lets the user select lines, edit a line's variant
 * and quantity in a popup, delete lines and go on to order confirmation. The server returns the
 * cart as stores, each holding product lines. Every server call is a GCAsyncTask inner class that
 * sends a JSON body keyed by session_id through HttpProxy and handles the reply in onPostExecute.
 * Loading runs through the pull-to-refresh listener that getdata installs: autoRefresh fires it,
 * the flat cart list is refilled, and the adapter's refresh callback recomputes totals and the
 * selected lists. Tapping a line fetches its variants and opens the edit popup; saving or deleting
 * reloads the whole cart, with cart_id, count and the parallel variant lists carrying state
 * between these steps.
 */
package com.mivono.charge.shop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.actvitys.ConfirmOrderActivity;
import com.mivono.charge.adpters.CarColorAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.UtilTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 */

public class ShopCartActivity extends BaseActivity {

    /**
     * Select-all toggle whose left icon mirrors mSelect; it is set both by its own clicks and by
     * the adapter's refresh callback.
     */
    private TextView tvShopCartSelect;
    private TextView tvShopCartTotalPrice;
    private TextView tvShopCartTotalNum;
    private RelativeLayout rlHaveProduct;
    private RecyclerView rlvShopCart;
    private LinearLayout llPay;
    /**
     * Current select-all state; flipped by the toggle and overwritten with whatever value the
     * adapter reports in onResfresh.
     */
    private boolean mSelect;
    private TextView tvShopCartSubmit;
    /**
     * Flat list of every product line in server order, each row also carrying its store's name and
     * id; it is cleared before each reload and handed to ShopCartAdapter, and rows are addressed
     * by adapter position.
     */
    private List<ShopCartBean.ProMsgBean> mAllOrderList = new ArrayList<>();
    private ShopCartAdapter mShopCartAdapter;
    /**
     * Lines that were selected at the last adapter refresh, rebuilt from scratch in onResfresh.
     */
    private ArrayList<ShopCartBean.ProMsgBean> mGoPayList = new ArrayList<>();
    private int mPosition;
    private RecyclerView rlvHotProducts;
    private List<String> mHotProductsList = new ArrayList<>();
    private int mCount;
    /**
     * Selected total from the last refresh; it stays 0 when the cart list is empty.
     */
    private float mTotalPrice1;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Each task kind keeps its latest instance in a static field, which is replaced every time a
     * new request of that kind starts.
     */
    private static AsynChildShopData as2;
    private static AsynDel asd;
    private static AsynEditData as3;
    /**
     * Parallel lists describing the variants of the line being edited; index i in every list
     * refers to the same variant, and showShopWindow reads all of them by one index.
     */
    public ArrayList<String> pro_noList;
    public ArrayList<String> colorNameList;
    public ArrayList<String> colorList;
    public ArrayList<String> colorPriceList;
    public ArrayList<String> color_stockList;
    public ArrayList<String> color_picList;
    /**
     * Cart-load task; it is cancelled and replaced before each new load, so only the newest load
     * goes on to fill the list.
     */
    private static Asynstationdata as1;
    /**
     * Index of the variant preselected in the popup, taken from the server reply; it keeps its
     * previous value if the reply lacks it.
     */
    int default_key;
    /**
     * Quantity and pro_no of every selected line, rebuilt together in onResfresh and passed to
     * ConfirmOrderActivity; entry i of both lists belongs to the same line.
     */
    ArrayList<String> selectedPro_numList = new ArrayList<>();
    ArrayList<String> selectedPro_noList = new ArrayList<>();
    /**
     * cart_id names the line to fetch, edit or delete and is set from the tapped row before each
     * such task starts; the selected* strings hold the variant currently picked in the popup.
     */
    String buy_type_str, cart_id, selectedImg, selectedName, selectedPrice, selectedStock, selectedPro_no;

    /**
     * Creates the variant lists before any task can fill them, since AsynChildShopData clears and
     * appends to them in place. It then wires the submit and select-all handlers and starts the
     * first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("购物车");
        colorList = new ArrayList<>();
        color_picList = new ArrayList<>();
        colorNameList = new ArrayList<>();
        colorPriceList = new ArrayList<>();
        color_stockList = new ArrayList<>();
        pro_noList = new ArrayList<>();

        tvShopCartSelect = (TextView) findViewById(R.id.tv_shopcart_addselect);
        tvShopCartTotalPrice = (TextView) findViewById(R.id.tv_shopcart_totalprice);
        tvShopCartTotalNum = (TextView) findViewById(R.id.tv_shopcart_totalnum);
        rlHaveProduct = (RelativeLayout) findViewById(R.id.rl_shopcart_have);
        rlvShopCart = (RecyclerView) findViewById(R.id.rlv_shopcart);
        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        tvShopCartSubmit = (TextView) findViewById(R.id.tv_shopcart_submit);


        tvShopCartSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout needs both selected lists non-empty and a loaded cart; otherwise only a
                // toast is shown.
                if (selectedPro_numList.size() == 0 || selectedPro_noList.size() == 0 || mAllOrderList.size() == 0) {
                    toastMessage("暂无商品");
                } else {
                    // The extras carry the two parallel lists plus flag 1. The page then finishes,
                    // so it is removed from the back stack.
                    Intent intent = new Intent(ShopCartActivity.this, ConfirmOrderActivity.class);
                    intent.putExtra("selectedPro_numList", selectedPro_numList);
                    intent.putExtra("flag", 1);
                    Log.e("selectedPro_numList", String.valueOf(selectedPro_numList.size()));
                    intent.putExtra("selectedPro_noList", selectedPro_noList);
                    startActivity(intent);
                    finish();

                }

            }
        });
        // getdata only installs the refresh listener; autoRefresh is what actually starts the load
        // through it, so the listener has to be set first.
        getdata();
        pullToRefreshLayout.autoRefresh();

        tvShopCartSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping mSelect marks every line and its store as selected or cleared, and the
                // rows redraw after notify. Totals and the selected lists are rebuilt only in the
                // adapter's refresh callback, not here.
                mSelect = !mSelect;
                if (mSelect) {
                    Drawable left = getResources().getDrawable(R.drawable.shopcart_selected);
                    tvShopCartSelect.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                    for (int i = 0; i < mAllOrderList.size(); i++) {
                        mAllOrderList.get(i).setSelect(true);
                        mAllOrderList.get(i).setShopSelect(true);
                    }
                } else {
                    Drawable left = getResources().getDrawable(R.drawable.shopcart_unselected);
                    tvShopCartSelect.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                    for (int i = 0; i < mAllOrderList.size(); i++) {
                        mAllOrderList.get(i).setSelect(false);
                        mAllOrderList.get(i).setShopSelect(false);
                    }
                }
                // Null until the first successful load creates the adapter.
                if (mShopCartAdapter != null) {
                    mShopCartAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Reloads every time the page returns to the front, including right after onCreate, so changes
     * made on other pages show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getdata();
        pullToRefreshLayout.autoRefresh();

    }

    /**
     * Installs the listener only and loads nothing itself; each caller follows it with
     * autoRefresh.
     */
    private void getdata() {
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // A pull in either direction reloads the full cart. The list is cleared and its
                // rows dropped, and any earlier load task is cancelled and replaced before a new
                // one starts.
                mAllOrderList.clear();
                if (mShopCartAdapter != null) {
                    mShopCartAdapter.notifyDataSetChanged();
                }
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new Asynstationdata();
                as1.execute();
            }

            @Override
            public void loadMore() {
                // Load-more does exactly what refresh does, because the cart request carries no
                // page and always returns the whole cart.
                mAllOrderList.clear();
                if (mShopCartAdapter != null) {
                    mShopCartAdapter.notifyDataSetChanged();
                }
                if (as1 != null) {
                    as1.cancel(true);
                    as1 = null;
                }
                as1 = new Asynstationdata();
                as1.execute();
            }


        });

    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_shop_cart);

    }

    /**
     * Fetches the whole cart. Its reply is expanded into one bean per product line, and the
     * adapter, its listeners and the store-group marks are set up again from it.
     */
    public class Asynstationdata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asynstationdata() {
            super(ShopCartActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // The body uses numbered pairs: keyN names a parameter and valueN holds its value.
            // accumulate on a key not yet present stores the value just as put does.
            String requestTag = "mall-product/get-shop-cart-list";
            JSONObject object;
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                object = HttpProxy.excuteRequest(requestTag, myJSON, false);

            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else
                    msg = "暂无网络，请检测网络连接";
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Both indicators are stopped because either refresh or loadMore may have started this
            // task.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (result == null)
                toastMessage(msg);
            else {
                // A status other than 1 leaves the list empty and only toasts. For status 1, list
                // is an array of stores and each store's pro_msg is an array of lines. Each line
                // becomes one bean that copies its store's name and id, so store A with two lines
                // and store B with one give three beans: A, A, B.
                if (result.optInt("status") == 1) {
                    JSONArray array = result.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        JSONArray pro_msg = obj.optJSONArray("pro_msg");
                        for (int j = 0; j < pro_msg.length(); j++) {
                            ShopCartBean.ProMsgBean sb = new ShopCartBean.ProMsgBean();
                            sb.setStore_name(obj.optString("store_name"));
                            sb.setStore_id(obj.optInt("store_id"));
                            JSONObject obj1 = pro_msg.optJSONObject(j);
                            sb.setCart_id(obj1.optInt("cart_id"));
                            sb.setPro_num(obj1.optInt("pro_num"));
                            sb.setPro_title(obj1.optString("pro_title"));
                            // A missing price becomes NaN through optDouble, and a missing
                            // quantity becomes 0 through optInt.
                            sb.setPro_price(obj1.optDouble("pro_price"));
                            sb.setPro_color(obj1.optString("pro_color"));
                            sb.setPro_no(obj1.optString("pro_no"));
                            sb.setPro_pic(obj1.optString("pro_pic"));
                            Log.e("pro_pic", obj1.optString("pro_pic"));
                            mAllOrderList.add(sb);
                        }

                        rlvShopCart.setLayoutManager(new LinearLayoutManager(ShopCartActivity.this));
                        mShopCartAdapter = new ShopCartAdapter(ShopCartActivity.this, mAllOrderList);

                        rlvShopCart.setAdapter(mShopCartAdapter);
                        // Deleting reads cart_id from the tapped position and asks the server to
                        // remove that line. The list changes only through the reload that follows
                        // a successful delete.
                        mShopCartAdapter.setOnDeleteClickListener(new ShopCartAdapter.OnDeleteClickListener() {
                            @Override
                            public void onDeleteClick(View view, int position,int cartid) {
                                cart_id=String.valueOf(mAllOrderList.get(position).getCart_id());
                                asd = new AsynDel();
                                asd.execute();

                            }
                        });

                        mShopCartAdapter.setResfreshListener(new ShopCartAdapter.OnResfreshListener() {
                            @Override
                            public void onResfresh(boolean isSelect) {
                                mSelect = isSelect;
                                if (isSelect) {
                                    Drawable left = getResources().getDrawable(R.drawable.shopcart_selected);
                                    tvShopCartSelect.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                                } else {
                                    Drawable left = getResources().getDrawable(R.drawable.shopcart_unselected);
                                    tvShopCartSelect.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                                }
                                float mTotalPrice = 0;
                                int mTotalNum = 0;
                                mTotalPrice1 = 0;

                                // All three lists are cleared first, so each refresh rebuilds them
                                // fully and deselected lines drop out.
                                mGoPayList.clear();
                                selectedPro_noList.clear();
                                selectedPro_numList.clear();
                                for (int i = 0; i < mAllOrderList.size(); i++) {
                                    if (mAllOrderList.get(i).isSelect()) {
                                        // The double price is turned into a float through its
                                        // string form, so the total is summed with float
                                        // precision.
                                        float parseFloat = Float.parseFloat(String.valueOf(mAllOrderList.get(i).getPro_price()));
                                        mTotalPrice = mTotalPrice + parseFloat * mAllOrderList.get(i).getPro_num();
                                        mTotalNum = mTotalNum + 1;
                                        mGoPayList.add(mAllOrderList.get(i));
                                        selectedPro_noList.add(mAllOrderList.get(i).getPro_no());
                                        selectedPro_numList.add(String.valueOf(mAllOrderList.get(i).getPro_num()));
                                    }
                                }
                                Log.e("mAllOrderList", String.valueOf(mAllOrderList.size()));
                                // An empty cart shows fixed zero text instead of a formatted total
                                // and leaves mTotalPrice1 at 0.
                                if (mAllOrderList.size() == 0) {
                                    tvShopCartTotalPrice.setText("总价：¥ 0.0");
                                    tvShopCartTotalNum.setText("共0件商品");
                                } else {
                                    mTotalPrice1 = mTotalPrice;
                                    tvShopCartTotalPrice.setText("总价：¥ " + doubleToString(mTotalPrice));
                                    tvShopCartTotalNum.setText("共" + mTotalNum + "件商品");
                                }


                            }
                        });

                        // Marks which rows begin a store group, over every row added so far.
                        isSelectFirst(mAllOrderList);
                    }

                } else {
                    toastMessage("暂无数据");
                }

                if (mShopCartAdapter != null) {
                    mShopCartAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A tap prepares editing. It records cart_id and starts count at the
                            // line's current quantity. It empties the variant lists so
                            // AsynChildShopData fills them fresh rather than appending to old
                            // entries. The popup opens only when that fetch succeeds.
                            cart_id=String.valueOf(mAllOrderList.get(position).getCart_id());
                            count = mAllOrderList.get(position).getPro_num();
                            colorList.clear();
                            color_picList.clear();
                            colorNameList.clear();
                            colorPriceList.clear();
                            color_stockList.clear();
                            pro_noList.clear();
                            as2 = new AsynChildShopData();
                            as2.execute();
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets isFirst to 1 on the first row and on each row whose store_id differs from the row
     * before it, and sets 2 when the store repeats. Store ids 5, 5, 7, 5 give 1, 2, 1, 1, so lines
     * form one group only when they are adjacent. An empty list is left untouched.
     */
    public static void isSelectFirst(List<ShopCartBean.ProMsgBean> list) {
        if (list.size() > 0) {
            list.get(0).setIsFirst(1);
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getStore_id() == list.get(i - 1).getStore_id()) {
                    list.get(i).setIsFirst(2);
                } else {
                    list.get(i).setIsFirst(1);
                }
            }
        }
    }

    /**
     * Opens the edit popup for the line in cart_id with the variant at default_key preselected. It
     * requires the parallel variant lists to be filled and to have an entry at default_key.
     * Picking a variant updates the selected* fields, the quantity controls change count, and the
     * edit button sends selectedPro_no, cart_id and count through AsynEditData.
     */
    private void showShopWindow() {
        final PopupWindow popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_edit_shop, null, false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Anchored at the window bottom and raised 50 pixels. Being focusable and
        // outside-touchable, it closes when the user taps outside it.
        popupWindow.showAtLocation((View) findViewById(R.id.title), Gravity.BOTTOM, 0, 50);
        final ImageView color_pic = (ImageView) contentView.findViewById(R.id.color_pic);
        final TextView selected_msg = (TextView) contentView.findViewById(R.id.selected_msg);
        final TextView tv_stock = (TextView) contentView.findViewById(R.id.stock);
        final TextView tv_price = (TextView) contentView.findViewById(R.id.price);
        tv_num = (TextView) contentView.findViewById(R.id.tv_num);

        // count starts from the tapped line's quantity, set when its edit button was tapped.
        tv_num.setText(String.valueOf(count));
        RecyclerView listview = (RecyclerView) contentView.findViewById(R.id.listview);
        // The strip shows the raw color values, and its selected index is the same index used for
        // every other variant list.
        final CarColorAdapter carColorAdapter = new CarColorAdapter(colorList, (Activity) contentView.getContext());
        carColorAdapter.setSelection(default_key);
        selectedImg = color_picList.get(default_key);
        selectedName = colorNameList.get(default_key);
        selectedPrice = colorPriceList.get(default_key);
        selectedStock = color_stockList.get(default_key);
        selectedPro_no = pro_noList.get(default_key);
        Glide.with(contentView.getContext()).load(selectedImg)
                .placeholder(R.drawable.yatulogo).override(90, 90).centerCrop().into(color_pic);
        // The header joins the variant name with buy_type_str from the server reply.
        selected_msg.setText(selectedName + "+ " + buy_type_str);
        tv_price.setText(selectedPrice);
        tv_stock.setText(selectedStock);

        // Picking a variant copies the entry at that position from each parallel list into the
        // selected* fields and redraws the header, while count is kept as it is.
        carColorAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                carColorAdapter.setSelection(position);
                selectedImg = color_picList.get(position);
                selectedName = colorNameList.get(position);
                selectedPrice = colorPriceList.get(position);
                selectedStock = color_stockList.get(position);
                selectedPro_no = pro_noList.get(position);

                Glide.with(contentView.getContext()).load(selectedImg)
                        .placeholder(R.drawable.yatulogo).override(90, 90).centerCrop().into(color_pic);
                selected_msg.setText(selectedName + "+ " + buy_type_str);
                tv_price.setText(selectedPrice);
                tv_stock.setText(selectedStock);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(contentView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listview.setLayoutManager(manager);
        listview.setAdapter(carColorAdapter);

        // Tapping the number opens a dialog where the quantity can be typed.
        contentView.findViewById(R.id.tv_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(v);
            }
        });
        //递增
        contentView.findViewById(R.id.iv_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count ranges from 1 upward: plus raises it with no limit in this code, and minus
                // stops at 1.
                count++;
                tv_num.setText(String.valueOf(count));
            }
        });
        //递减
        contentView.findViewById(R.id.iv_deincrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 1) {
                    count--;
                    tv_num.setText(String.valueOf(count));
                }
            }
        });
        //修改
        contentView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes as soon as the request starts. The task reads count, cart_id
                // and selectedPro_no when it runs, and on success it reloads the cart.
                as3 = new AsynEditData();
                as3.execute();
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.iv_fork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Quantity label of the open popup; it is kept as a field so showDialog can update it as well.
     */
    TextView tv_num;

    private int count = 1; //购买数量，初始值为1

    /**
     * Quantity dialog. Its plus and minus change count at once and update both the dialog field
     * and the popup label, so cancelling afterwards does not undo them. Confirming parses the
     * trimmed text: with count at 3, "0" or "abc" keep 3, while " 7 " sets 7.
     */
    private void showDialog(final View showCountView) {
        AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_num, null);
        final AlertDialog dialog = AlertDialogBuilder.create();
        dialog.setView(view);
        final EditText num = (EditText) view.findViewById(R.id.dialog_num);
        num.setText("" + count);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested as soon as the dialog appears, so the number can be
                // typed right away.
                UtilTool.showKeyboard(getApplicationContext(), showCountView);
            }
        });
        TextView increase = (TextView) view.findViewById(R.id.dialog_increaseNum);
        TextView DeIncrease = (TextView) view.findViewById(R.id.dialog_reduceNum);
        TextView pButton = (TextView) view.findViewById(R.id.dialog_Pbutton);
        TextView nButton = (TextView) view.findViewById(R.id.dialog_Nbutton);
        nButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int typed;
                try {
                    typed = Integer.parseInt(num.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // 输入为空或不是数字时保持原数量
                    dialog.dismiss();
                    return;
                }
                // Zero or a negative number is ignored just like unparsable input, which keeps
                // count at 1 or more.
                if (typed < 1) {
                    dialog.dismiss();
                } else {
                    count = typed;
                    num.setText(String.valueOf(count));
                    //这里修改界面的商品数量
                    tv_num.setText(String.valueOf(count));
                    dialog.dismiss();
                }
            }
        });
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                num.setText(String.valueOf(count));
                tv_num.setText(String.valueOf(count));
            }
        });
        DeIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 1) {
                    count--;
                    num.setText(String.valueOf(count));
                    tv_num.setText(String.valueOf(count));
                }
            }
        });
        dialog.show();

    }

    /**
     * Fetches the variants of the line in cart_id, fills the parallel lists, and then opens the
     * popup.
     */
    public class AsynChildShopData extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynChildShopData() {
            super(ShopCartActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            String requestTag = "mall-product/get-shop-cart-pro-sub";
            JSONObject object;
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.put("key2", "cart_id");
                myJSON.accumulate("value2", cart_id);

                object = HttpProxy.excuteRequest(requestTag, myJSON, false);

            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else
                    msg = "暂无网络，请检测网络连接";
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null)
                toastMessage(msg);
            else {
                if (result.optInt("status") == 1) {
                    JSONObject list = result.optJSONObject("list");
                    // Each field is read in its own try, so a missing array leaves only its list
                    // empty while the others still load.
                    buy_type_str = list.optString("buy_type_str");
                    try {
                        default_key = list.getInt("default_key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray colors = list.getJSONArray("color");
                        for (int i = 0; i < colors.length(); i++) {
                            // Colors, pictures, prices, stock and pro_no are stored as each
                            // entry's string form through concatenation; names are cast to String
                            // directly.
                            colorList.add(colors.get(i) + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray colorImags = list.getJSONArray("color_pic");
                        Log.e("colorImags", String.valueOf(colorImags));
                        for (int i = 0; i < colorImags.length(); i++) {
                            color_picList.add(colorImags.get(i) + "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray color_name = list.getJSONArray("color_name");

                        for (int i = 0; i < color_name.length(); i++) {
                            colorNameList.add((String) color_name.get(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray colorPrices = list.getJSONArray("color_price");
                        Log.e("colorImags", String.valueOf(colorPrices));
                        for (int i = 0; i < colorPrices.length(); i++) {
                            colorPriceList.add(colorPrices.get(i) + "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray colorPrices = list.getJSONArray("color_stock");
                        Log.e("colorImags", String.valueOf(colorPrices));
                        for (int i = 0; i < colorPrices.length(); i++) {
                            color_stockList.add(colorPrices.get(i) + "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray pro_nos = list.getJSONArray("pro_no");
                        Log.e("pro_nos", String.valueOf(pro_nos));
                        for (int i = 0; i < pro_nos.length(); i++) {
                            pro_noList.add(pro_nos.get(i) + "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The popup opens only after every list has been filled, because it reads all
                    // of them at default_key as soon as it is shown.
                    showShopWindow();

                } else {
                    toastMessage("暂无数据");
                }

            }
        }
    }

    /**
     * Saves the chosen variant and quantity for the line. Success reloads the cart, and failure
     * toasts the server's info text.
     */
    public class AsynEditData extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynEditData() {
            super(ShopCartActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            String requestTag = "mall-product/edit-shop-cart-pro";
            JSONObject object;
            try {
                JSONObject myJSON = new JSONObject();
                //cart_id,pro_no,num,session_id
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.put("key2", "pro_no");
                myJSON.accumulate("value2", selectedPro_no);
                myJSON.put("key3", "cart_id");
                myJSON.accumulate("value3", cart_id);
                myJSON.put("key4", "num");
                myJSON.accumulate("value4", count);
                object = HttpProxy.excuteRequest(requestTag, myJSON, false);

            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else
                    msg = "暂无网络，请检测网络连接";
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null)
                toastMessage(msg);
            else {
                if (result.optInt("status") == 1) {
                    toastMessage("修改成功");
                    // getdata followed by autoRefresh clears and reloads the cart, and the new
                    // adapter recomputes the totals.
                    getdata();
                    pullToRefreshLayout.autoRefresh();
                } else {
                    toastMessage(result.optString("info"));
                }
            }

        }
    }

    /**
     * Asks the server to remove the line in cart_id. Success triggers a full reload, and failure
     * only toasts.
     */
    public class AsynDel extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynDel() {
            super(ShopCartActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            String requestTag = "mall-product/del-shop-cart-pro";
            JSONObject object;
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.put("key2", "cart_id");
                myJSON.accumulate("value2", cart_id);
                object = HttpProxy.excuteRequest(requestTag, myJSON, false);

            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else
                    msg = "暂无网络，请检测网络连接";
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null)
                toastMessage(msg);
            else {
                if (result.optInt("status") == 1) {
                    toastMessage("删除成功");
                    getdata();
                    pullToRefreshLayout.autoRefresh();
                    // If no lines remain in the list at this point, the totals are reset to zero
                    // text directly.
                    if (mAllOrderList.size() == 0) {
                        tvShopCartTotalPrice.setText("总价：¥ 0.0");
                        tvShopCartTotalNum.setText("共0件商品");
                    }
                } else {
                    toastMessage("删除失败");
                }

            }
        }
    }
    /**
     * Always formats with exactly two decimals using DecimalFormat's default half-even rounding
     * and the default locale's symbols, so 28.0 gives 28.00 and 3.14159 gives 3.14.
     */
    public static String doubleToString(double num){
        //使用0.00不足位补0，#.##仅保留有效位
        return new DecimalFormat("0.00").format(num);
    }



}
