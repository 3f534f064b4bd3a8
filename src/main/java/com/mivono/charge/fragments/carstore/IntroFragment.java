/*
 * Shows the main product information: title, current and struck-through original price, a
 * parameter list, related products, and either the selling store or a try-on button. onCreateView
 * finds the views, reads car_id, pro_no and isGlassess from the hosting activity's intent, and
 * chooses between the store panel and the try-on button. onActivityCreated creates fresh lists and
 * starts Asynewsdata. Its reply fills the parameter list through SetList1, the related products
 * through SetList, wear_picList, the texts and the store image, and then arms the store click.
 * onDestroyView cancels a request still pending.
 */
package com.mivono.charge.fragments.carstore;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.CarDetailActivity;
import com.mivono.charge.actvitys.StoreDetailActivity;
import com.mivono.charge.adpters.CarLikesAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.adpters.ParaAdapter;
import com.mivono.charge.entity.ParaInfo;
import com.mivono.charge.glass.GlassTakePicture;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.CarStoreMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroFragment extends Fragment {
    private RecyclerView listview,rv_para;
    int car_id;
    String pro_no;
    TextView tv_title,tv_price;

    TextView tv_original_price;
    String original_price;
    /**
     * A value of 1 selects try-on mode. It is -1 when the intent lacks the extra, which, like any
     * value other than 1, shows the store panel.
     */
    int isGlassess;
    private CarLikesAdapter adapter;
    private ParaAdapter adapter1;
    TextView store_name;
    TextView address;
    TextView tel;
    ImageView iv_store;
    TextView tv_try_on;
    RelativeLayout rl_store;
    /**
     * Filled from the reply's wear_pic array and read by the try-on click. A tap before the reply
     * arrives passes whatever the list holds then, which is empty on a first load.
     */
    ArrayList<String> wear_picList = new ArrayList<>();
        @Nullable
        @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        tv_original_price = (TextView) rootView.findViewById(R.id.original_price);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_price = (TextView) rootView.findViewById(R.id.tv_price);
        rv_para = (RecyclerView) rootView.findViewById(R.id.rv_para);
        listview = (RecyclerView) rootView.findViewById(R.id.listview);
        car_id =getActivity().getIntent().getIntExtra("car_id",-1);
        pro_no = getActivity().getIntent().getStringExtra("pro_no");
        isGlassess = getActivity().getIntent().getIntExtra("isGlassess",-1);

        tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        rl_store = (RelativeLayout) rootView.findViewById(R.id.rl_store);
        store_name = (TextView) rootView.findViewById(R.id.store_name);
        address = (TextView) rootView.findViewById(R.id.address);
        tel = (TextView) rootView.findViewById(R.id.tel);
        iv_store = (ImageView) rootView.findViewById(R.id.iv_store);
        tv_try_on = (TextView) rootView.findViewById(R.id.tv_try_on);
        // Only one of the two is visible: the try-on button when isGlassess is 1, otherwise the
        // store panel, whose click is set later once the store id is known.
        if(isGlassess==1){
            rl_store.setVisibility(View.GONE);
            tv_try_on.setVisibility(View.VISIBLE);
            tv_try_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent =new Intent(getActivity(), GlassTakePicture.class);
            // The list is read when tapped, not when the listener is created, so images added by
            // the reply are included.
            intent.putStringArrayListExtra("glass",wear_picList);
            startActivity(intent);
                }
            });
        }else{
            rl_store.setVisibility(View.VISIBLE);
            tv_try_on.setVisibility(View.GONE);
        }

        return  rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fresh lists are made each time, matching the new adapters that SetList and SetList1
        // build for the new view.
        carLiskList = new ArrayList<>();
        paraInfos = new ArrayList<>();
        as = new Asynewsdata();
        as.execute();

    }

    private Asynewsdata as;

    @Override
    public void onDestroyView() {
        // The reply fills this view and loads the store image with the activity, so it must not
        // arrive after they are gone.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        super.onDestroyView();
    }

    public class Asynewsdata extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";

        public Asynewsdata() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject js=null;
            String requestTag = "mall-product/get-product-detail";
            JSONObject myJSON = new JSONObject();
            try {
                // Numbered key/value pairs: session_id goes under key1/value1 and pro_no under
                // key2/value2.
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1",LoginManager.getUser().getSession_id());
                myJSON.put("key2", "pro_no");
                myJSON.accumulate("value2", pro_no);
                js = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException's text is shown as is and any other failure as a fixed no-network
                // message. Returning null routes onPostExecute to the toast.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
                return null;
            }
            return js;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
            } else {

                // optInt gives 0 for a missing status. Any value but 1 leaves the view unfilled
                // without a message.
                int status = result.optInt("status");
                if(status==1){

                    JSONObject list = result.optJSONObject("list");
                    // store_msg is read before any array, so store_id is set for the click handler
                    // attached at the end of this branch.
                    final JSONObject store_obj = list.optJSONObject("store_msg");
                    store_id = store_obj.optString("id");
                    Log.e("store_idaaa",store_id+"~~~~");

                    // Each array sits in its own try, so a missing para, fav or wear_pic only
                    // skips that part. The texts, image and store click below still run.
                    try {
                        JSONArray para = list.getJSONArray("para");
                        Log.e("fav",String.valueOf(para));
                        for (int i=0;i<para.length();i++) {
                           String obj2 = String.valueOf(para.get(i));
                            ParaInfo m1 = new ParaInfo();

                            m1.setParaName(obj2);
                            // The type is the entry's index, so para ["a","b","c"] yields types 0,
                            // 1 and 2 in order.
                            m1.setType(i);
                            paraInfos.add(m1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Called even when para was missing, so the parameter list is bound over a
                    // possibly empty list.
                    SetList1(paraInfos);
                    Log.e("paraInfos",String.valueOf(paraInfos));


                    try {
                        JSONArray fav = list.getJSONArray("fav");
                        for (int i = 0; i < fav.length(); i++) {
                            JSONObject obj = fav.optJSONObject(i);
                            Log.e("obj", String.valueOf(obj));
                            CarStoreMode m1 = new CarStoreMode();
                            m1.setSmall_pic(obj.optString("small_pic"));
                            m1.setTitle(obj.optString("title"));
                            m1.setPrice(obj.optString("price"));
                            m1.setPro_no(obj.optString("pro_no"));
                            m1.setId(obj.optInt("id"));
                            carLiskList.add(m1);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Also called when fav was missing, binding the related list with no items;
                    // the click handler is set inside.
                    SetList(carLiskList);

                    try {
                        JSONArray wear_pic = list.getJSONArray("wear_pic");
                        for (int i = 0; i < wear_pic.length(); i++) {
                            // String.valueOf stores each element's text form; these are the images
                            // passed to the try-on screen.
                            String obj = String.valueOf(wear_pic.get(i));
                            wear_picList.add(obj);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    original_price = list.optString("original_price");
                    // Both prices get a ¥ prefix. A missing field gives an empty string, so only
                    // the prefix shows.
                    tv_original_price.setText("¥ "+original_price);

                    tv_title.setText(list.optString("title"));
                    tv_price.setText("¥ "+list.optString("price"));

                    store_name.setText(store_obj.optString("store_name"));
                    address.setText("地址："+store_obj.optString("address"));
                    tel.setText("电话："+store_obj.optString("tel"));

                    // The load is tied to the activity and decoded at 60 by 60 pixels,
                    // center-cropped to fill iv_store.
                    Glide.with(IntroFragment.this.getActivity()).
                            load(store_obj.optString("store_img")).//网址
                            centerCrop()
                            .placeholder(R.drawable.yatulogo)//站位
                            .error(R.drawable.yatulogo)//失败
                            .override(60, 60)
                            .into(iv_store);

                    // Armed only after a successful reply, so the store panel ignores taps until
                    // then. store_id is the string id taken from store_msg.
                    rl_store.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(getActivity(), StoreDetailActivity.class);
                            it.putExtra("store_id", store_id);
                            startActivity(it);
                        }
                    });
                }
            }
        }
    }
    /**
     * Set from the reply's store_msg.id and read when the store panel is tapped.
     */
    String store_id;

    private ArrayList<CarStoreMode> carLiskList;
    private ArrayList<ParaInfo> paraInfos;
    /**
     * The first call for a view binds the adapter to list1. Later calls only notify, so items
     * must go into that same list. The click handler is replaced on every call.
     */
    private void SetList(ArrayList<CarStoreMode> list1) {

                if (listview.getAdapter() == null) {
                    adapter = new CarLikesAdapter(list1, getActivity());
                    LinearLayoutManager linnearLayoutManager = new LinearLayoutManager(getActivity());
                    linnearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    listview.setLayoutManager(linnearLayoutManager);
                    listview.setNestedScrollingEnabled(false);
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }


        // Replaced on every call. position indexes carLiskList, the list the adapter shows, so the
        // tapped row and the extras refer to the same product.
        adapter.setOnItemClickLitener(new OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {


                Intent intent = new Intent(getActivity() ,CarDetailActivity.class);
                // Forwards this fragment's isGlassess under the same extra name it reads, together
                // with pro_no, car_id and the model under car_detail.
                intent.putExtra("isGlassess",isGlassess);

                intent.putExtra("pro_no",carLiskList.get(position).getPro_no());
                intent.putExtra("car_id",carLiskList.get(position).getId());
                Bundle bundle =new Bundle();
                bundle.putSerializable("car_detail", carLiskList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing makes the new detail screen replace this one rather than stack on it.
                getActivity().finish();

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
            }

    /**
     * Vertical parameter list. Like SetList, it is created once per view over list2 and only
     * notified afterwards, so entries must be added to that same list.
     */
    private void SetList1(ArrayList<ParaInfo> list2) {

        // Unlike SetList, this method attaches no click handler.
        if (rv_para.getAdapter() == null) {
            adapter1 = new ParaAdapter(list2, getActivity());
            LinearLayoutManager linnearLayoutManager = new LinearLayoutManager(getActivity());
            linnearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_para.setNestedScrollingEnabled(false);
            rv_para.setLayoutManager(linnearLayoutManager);
            rv_para.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        } else {
            adapter1.notifyDataSetChanged();
        }

    }
}
