/*
 * Shows the user comments for one product as a vertical list. onCreateView binds the view and
 * reads car_id and pro_no from the hosting activity's intent. onActivityCreated then starts an
 * AsyCommunity request for the product detail, keyed by pro_no and the current session. When the
 * reply arrives, each entry of list.comment becomes a CarCommentModel appended to carCommentList,
 * and SetList binds or refreshes the adapter over that list. onDestroyView cancels a request still
 * in flight before the view is unbound.
 */
package com.mivono.charge.fragments.carstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivono.charge.R;
import com.mivono.charge.adpters.CommentAdapter;
import com.mivono.charge.fragments.BaseFragment;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.CarCommentModel;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends BaseFragment {
    @BindView(R.id.listview)
    RecyclerView listview;
    Unbinder unbinder;
    private CommentAdapter adapter;
    int car_id;
    String pro_no;
    /**
     * Created empty for each new view. The reply appends to it, and the adapter keeps this same
     * instance, so it is not replaced while the view lives.
     */
    private ArrayList<CarCommentModel> carCommentList;

    /**
     * Reassigned for each parsed comment. After a reply it holds the image URLs of the last
     * comment, or stays null if no comment was parsed. SetList hands that value to the adapter
     * when it first builds it.
     */
    private ArrayList<String> imgList;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_comment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Becomes -1 when the intent carries no car_id. pro_no comes from the same intent and is
        // the only one of the two sent in the request.
        car_id =getActivity().getIntent().getIntExtra("car_id",-1);
        pro_no = getActivity().getIntent().getStringExtra("pro_no");
        carCommentList = new ArrayList<>();
        return  view;
    }




    /**
     * The first call for a view builds the adapter over list1. Later calls only notify, so new
     * items must be added to that same list instance, not to a replacement.
     */
    private void SetList(ArrayList<CarCommentModel> list1) {
        if (listview.getAdapter() == null) {
            adapter = new CommentAdapter(list1, imgList,getActivity());
            LinearLayoutManager linnearLayoutManager = new LinearLayoutManager(getActivity());
            linnearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listview.setLayoutManager(linnearLayoutManager);
            listview.setNestedScrollingEnabled(false);
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }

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
        // The request needs pro_no, which onCreateView has already read by the time this runs.
        as1 = new AsyCommunity();
        as1.execute();
    }
    /**
     * This instance's comment request; a new one replaces the previous one.
     */
    private AsyCommunity as1;

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Cancels a request still in flight and drops the reference, so a later view starts a
        // fresh one.
        if(as1!=null){
            as1.cancel(true);
            as1 = null;
        }
        super.onDestroyView();
        unbinder.unbind();
    }
     public class AsyCommunity extends GCAsyncTask<String, Void, JSONObject> {

        private String msg = "";

        public AsyCommunity() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject js=null;
            String requestTag = "mall-product/get-product-detail";
            JSONObject myJson = new JSONObject();
            try {

                // The server takes parameters as numbered key/value pairs: key1 names session_id
                // and value1 carries it, key2 names pro_no and value2 carries it. On a key not yet
                // present, accumulate stores the value just as put would.
                myJson.put("key1", "session_id");
                myJson.accumulate("value1",LoginManager.getUser().getSession_id());
                myJson.put("key2", "pro_no");
                myJson.accumulate("value2", pro_no);
                Log.e("pro_no1111","~~~~"+pro_no);
                js = HttpProxy.excuteRequest(requestTag, myJson, false);
            } catch (Exception e) {
                // A MyException's text is shown as is. Any other failure, including a JSON or
                // network error, falls back to a fixed no-network message. Returning null makes
                // onPostExecute show msg instead of parsing.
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

                // optInt yields 0 when status is missing, so a reply without it takes the
                // account-expired path and opens LoginActivity.
                int status = result.optInt("status");
                if(status==1){

                    JSONObject list = result.optJSONObject("list");

                    JSONArray comment = list.optJSONArray("comment");

                    // A reply without a comment array leaves the list untouched and never calls
                    // SetList.
                    if (comment != null) {
                        for (int i = 0; i < comment.length(); i++) {

                            // A JSONException on one entry skips only that entry, and the loop
                            // goes on with the next.
                            try {
                                CarCommentModel m1=new CarCommentModel();
                                JSONObject obj = (JSONObject) comment.get(i);
                                m1.setHead_img( obj.optString("head_img"));
                                m1.setUser_name( obj.optString("user_name"));
                                m1.setPro_msg( obj.optString("pro_msg"));
                                m1.setComment( obj.optString("comment"));
                                m1.setStar( obj.optString("star"));
                                m1.setAdd_time( obj.optString("add_time"));

                                JSONArray array1 = obj.optJSONArray("comment_img");
                                // A new list is made for each comment so each model keeps its own
                                // images. For example, two comments with 2 and 0 images get lists
                                // of size 2 and 0.
                                imgList=new ArrayList<>();
                                imgList.clear();
                                Log.e("comment_img",String.valueOf(array1));
                                if (array1 != null) {
                                    for (int j = 0; j < array1.length(); j++) {
                                        // String.valueOf turns every element into text, so
                                        // non-string entries are stored as their string form.
                                        String imgurl = String.valueOf(array1.get(j));

                                        imgList.add(imgurl);

                                    }

                                }

                                m1.setComment_img(imgList);
                                carCommentList.add(m1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Called once per reply after all entries are appended, so one notify
                        // covers the whole batch.
                        SetList(carCommentList);
                    }

                }
                else{
                    toastMessage("账号已过期");
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    }
}
