/*
 * Loads one store's products once and shows them in a two-column grid. onCreateView reads store_id
 * from the hosting activity's intent, and onActivityCreated starts AsyStoreDetail. A reply with
 * status 1 has its list.pro_msg entries turned into CarStoreMode rows, which SetList binds. A
 * failed request shows a toast, while any other status leaves the grid as it was.
 */
package com.mivono.charge.fragments.storedetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivono.charge.R;
import com.mivono.charge.adpters.CarStoreAdapter;
import com.mivono.charge.fragments.BaseFragment;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.mode.CarStoreMode;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部商品
 */

public class AllShopFragment extends BaseFragment {
    /**
     * Static, so one field is shared by all instances; the task is started here and never
     * cancelled.
     */
    private static AsyStoreDetail as;
    RecyclerView listview;
    /**
     * Null if the activity's intent has no store_id extra.
     */
    String store_id;
    private CarStoreAdapter adpter;
    /**
     * Products of one store, shown as a grid. Each reply replaces them.
     */
    private ArrayList<CarStoreMode> list = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_shop, container, false);
        listview = (RecyclerView) view.findViewById(R.id.listview);
        store_id=getActivity().getIntent().getStringExtra("store_id");
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once per activity creation; nothing reloads the grid afterwards.
        as=new AsyStoreDetail();
        as.execute();
    }
    /**
     * Posts store_id to the store-detail request and fills list from the products in the reply.
     */
    public class AsyStoreDetail extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsyStoreDetail() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String requestTag = "mall-store/get-store-detail";
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "store_id");
                // value1 carries the store id that key1 names.
                myJSON.accumulate("value1", store_id);

                object = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException's own text is toasted; every other exception gets the fixed
                // no-network message.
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

            // Null means failure and msg holds the reason; optInt reads a missing status as 0, so
            // rows change only when status is exactly 1.
            if (result == null) {
                toastMessage(msg);
            } else if (result.optInt("status") == 1) {
                JSONObject obj=result.optJSONObject("list");
                JSONArray array=obj.optJSONArray("pro_msg");
                // Cleared only after a successful reply, so a failure keeps the rows already
                // shown.
                list.clear();
                for(int i=0;i<array.length();i++){
                    CarStoreMode m=new CarStoreMode();
                    // A null or non-object element makes getJSONObject(i) throw JSONException.
                    // That row is skipped and the rest are still added.
                    try {
                        JSONObject obj1=array.getJSONObject(i);
                        // optString yields an empty string for a missing field, so such a row is
                        // still added.
                        m.setPrice(obj1.optString("price"));
                        m.setSmall_pic(obj1.optString("small_pic"));
                        m.setPro_no(obj1.optString("pro_no"));
                        m.setTitle(obj1.optString("title"));
                        list.add(m);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                SetList(list);
            }
        }
    }
    /**
     * Checks the RecyclerView rather than the adpter field, so a newly inflated view with no
     * adapter gets a new one even if an adapter was made for an earlier view. Later calls only
     * notify the existing adapter.
     */
    private void SetList(final ArrayList<CarStoreMode> list1) {
        if (listview.getAdapter() == null) {
            adpter = new CarStoreAdapter(list1,getActivity());
            // Two columns; rows fill left to right, so the first product sits top left.
            GridLayoutManager manager2 = new GridLayoutManager(getActivity(), 2);
            manager2.setOrientation(GridLayoutManager.VERTICAL);
            listview.setLayoutManager(manager2);
            // The grid takes no part in nested scrolling with its parent.
            listview.setNestedScrollingEnabled(false);
            listview.setAdapter(adpter);
            adpter.notifyDataSetChanged();
        } else {
            adpter.notifyDataSetChanged();
        }
    }
}
