/*
 * Shows two lists for one product: a horizontal row of related products and a vertical column of
 * detail images. onCreateView finds both RecyclerViews and reads car_id and pro_no from the
 * hosting activity's intent. onActivityCreated creates fresh lists and starts an Asynewsdata
 * request for the product detail. On a status of 1, the reply's list.fav entries become
 * CarStoreMode items and list.detail_pic entries become image URLs. SetList and then setListimg
 * bind or refresh the two adapters in that order, and tapping a related product opens its detail
 * screen in place of the current one.
 */
package com.mivono.charge.fragments.carstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivono.charge.R;
import com.mivono.charge.actvitys.CarDetailActivity;
import com.mivono.charge.adpters.CarDetailAdapter;
import com.mivono.charge.adpters.CarLikesAdapter;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.CarStoreMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends Fragment {

    private RecyclerView listview,listimg;

    int car_id;

    String pro_no;
    private CarLikesAdapter adapter;

    private CarDetailAdapter detailAdapter;

    /**
     * Both lists are recreated in onActivityCreated and then only appended to, so the adapters
     * built over them see each new item after a notify.
     */
    private ArrayList<CarStoreMode> carLiskList;
    private ArrayList<String> detailList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        listimg = (RecyclerView) rootView.findViewById(R.id.listimg);
        listview = (RecyclerView) rootView.findViewById(R.id.listview);
        // Becomes -1 when the extra is absent; only pro_no is sent in the request.
        car_id =getActivity().getIntent().getIntExtra("car_id",-1);
        pro_no = getActivity().getIntent().getStringExtra("pro_no");
        Log.e("car_id",car_id+"~~~`"+pro_no);

        return  rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        carLiskList = new ArrayList<>();
        detailList = new ArrayList<>();
        as = new Asynewsdata();
        as.execute();

    }

    private Asynewsdata as;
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
                // Parameters go as numbered key/value pairs: session_id under key1/value1 and
                // pro_no under key2/value2.
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1",LoginManager.getUser().getSession_id());
                myJSON.put("key2", "pro_no");
                myJSON.accumulate("value2", pro_no);
                js = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException's text is shown as is, and any other failure yields a fixed
                // no-network message. Returning null sends onPostExecute to the toast branch.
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
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
            } else {

                // optInt gives 0 when status is missing. Any status other than 1 is ignored here,
                // with no toast and no list update.
                int status = result.optInt("status");
                if(status==1){

                    JSONObject list = result.optJSONObject("list");

                    // The two arrays are parsed in separate try blocks, so a missing or malformed
                    // fav still lets detail_pic load, and the other way round.
                    try {
                        // getJSONArray throws when fav is missing, which skips the loop; items
                        // already added stay in the list.
                        JSONArray fav = list.getJSONArray("fav");
                        Log.e("fav",String.valueOf(fav));
                        for (int i=0;i<fav.length();i++) {
                            JSONObject obj = fav.optJSONObject(i);
                            Log.e("obj",String.valueOf(obj));
                            CarStoreMode m1 = new CarStoreMode();
                            // optString and optInt fall back to an empty string and 0 for missing
                            // fields, so a partial entry still yields a model.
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

                    try {

                        // getJSONArray throws when "detail_pic" is missing, like "fav" above.
                        JSONArray detail_pic = list.getJSONArray("detail_pic");
                        Log.e("detail_pic",detail_pic+"~~~~~");
                        for (int i=0;i<detail_pic.length();i++) {


                            // Each element is cast to String and kept as an image URL for
                            // CarDetailAdapter.
                            detailList.add((String) detail_pic.get(i));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                        // SetList must run before setListimg, because setListimg attaches the
                        // click handler to the adapter that SetList creates. In the other order,
                        // adapter would still be null on the first reply.
                        SetList(carLiskList);
                    setListimg(detailList);
                }
            }
        }
    }

    /**
     * The first call for a view binds the adapter to list1. Later calls only notify, so items
     * must be added to that same list.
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

    }
    private void setListimg(ArrayList<String> list1) {
        if (listimg.getAdapter() == null) {
            detailAdapter = new CarDetailAdapter(list1, getActivity());
            LinearLayoutManager linnearLayoutManager = new LinearLayoutManager(getActivity());
            linnearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listimg.setLayoutManager(linnearLayoutManager);
            listimg.setNestedScrollingEnabled(false);
            listimg.setAdapter(detailAdapter);
            detailAdapter.notifyDataSetChanged();
        } else {
            detailAdapter.notifyDataSetChanged();
        }


        // Set on every call, replacing the earlier handler. position indexes carLiskList, the same
        // list the adapter shows.
        adapter.setOnItemClickLitener(new OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {


                Intent intent = new Intent(getActivity() ,CarDetailActivity.class);
                // The extras use the same car_id and pro_no names this fragment reads from its own
                // intent; the whole model goes under car_detail.
                intent.putExtra("car_id",carLiskList.get(position).getId());
                intent.putExtra("pro_no",carLiskList.get(position).getPro_no());
                Log.e("pro_noaaaa",carLiskList.get(position).getPro_no()+"~~~~");
                Bundle bundle =new Bundle();
                bundle.putSerializable("car_detail", carLiskList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing the current activity makes the new detail screen replace it instead of
                // stacking on top.
                getActivity().finish();

            }


            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }
}
