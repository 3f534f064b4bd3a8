/*
 * Binds one community post to a row built from community_item_lay. It fills the author, time,
 * text, like count and like icon, and loads the avatar. It shows or hides the comment area, and
 * attaches a picture grid and a comment list, each backed by a fresh adapter. The delete, like and
 * comment taps are passed to listeners set on this operator, each given the post's content id.
 * setListViewHeight can separately size a ListView so that all its rows show.
 */
package com.mivono.charge.operater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.adpters.CommutyGridAdapter;
import com.mivono.charge.adpters.CommutytalkAdpter;
import com.mivono.charge.mode.CommunityModel;
import com.mivono.charge.ui.NoScrollGridView;
import com.mivono.charge.ui.NoScrollListView;
import com.mivono.charge.utils.PressUtil;

import core.base.adapter.SimpleItemOperator;
import core.base.adapter.SimpleViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommunityOperator extends SimpleItemOperator<CommunityModel> {

    /**
     * Both adapter fields are replaced on every bind, so they only hold the adapters of the row
     * bound most recently.
     */
    private CommutyGridAdapter adapter;
    private CommutytalkAdpter talkadpter;

    /**
     * The click handlers call these listeners without a null check, so each one must be set before
     * its button can be tapped.
     */
    private CommunityOperator.onItemDeleteListener mOnItemDeleteListener;
    private CommunityOperator.onItemGoodListener mOnItemGoodListener;
    private CommunityOperator.onItemTalkListener mOnItemTalkListener;

    public CommunityOperator() {
        // The base class is given the row layout resource to use for every item.
        super(R.layout.community_item_lay);
    }

    @Override
    public void bindViewData(final SimpleViewHolder<CommunityModel> holder, final CommunityModel data) {
        // The cast requires the root view of community_item_lay to be a LinearLayout.
        LinearLayout layout = (LinearLayout) holder.getCastView();
        CircleImageView user_image = (CircleImageView) layout.findViewById(R.id.user_image);
        ImageView zanImg = (ImageView) layout.findViewById(R.id.zan_img);
        TextView delText = (TextView) layout.findViewById(R.id.del);
        View talkview = layout.findViewById(R.id.talkview);
        NoScrollGridView grid = (NoScrollGridView) layout.findViewById(R.id.grid);
        NoScrollListView listview = (NoScrollListView) layout.findViewById(R.id.talklistview);
        //评论
        if (data.isHavetalk()) {
            // GONE rather than INVISIBLE, so a post without comments takes no space for the
            // comment area.
            talkview.setVisibility(View.VISIBLE);
        } else {
            talkview.setVisibility(View.GONE);
        }

        // A nickname that PressUtil.isMobileNum accepts is shown through PressUtil.transmobile
        // instead of as stored.
        if (PressUtil.isMobileNum(data.getNick_name())) {
            holder.setText(R.id.nick_name, PressUtil.transmobile(data.getNick_name()));
        } else {
            holder.setText(R.id.nick_name, data.getNick_name());
        }
        holder.setText(R.id.time, data.getAddtime());
        holder.setText(R.id.content, data.getWord());
        holder.setText(R.id.del, data.getIsown());

        // Appending an empty string turns the count into text for setText.
        holder.setText(R.id.zan_num, data.getCount() + "");
        // Only 0 shows the not-liked icon; any other value shows the liked one.
        if (data.getIszan() == 0) {
            holder.setImageResource(R.id.zan_img, R.drawable.zan_no);
        } else {
            holder.setImageResource(R.id.zan_img, R.drawable.zan_yes);
        }
        // The avatar is scaled to 100x100 and centre-cropped, and yatulogo is shown if the load
        // fails.
        Glide.with(layout.getContext()).load(data.getAvatar_src()).override(100, 100).
                error(R.drawable.yatulogo).centerCrop().into(user_image);
        // Both adapters are built from this post's pictures and comment list and are attached to
        // the views at the end of the bind.
        adapter = new CommutyGridAdapter(layout.getContext(), data.getPic_original());
        talkadpter = new CommutytalkAdpter(layout.getContext(), data.getTalklist());
        //删除按钮
        holder.setOnClickListener(R.id.del, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler captures this row's data, so the listener receives the id of the
                // post that was tapped.
                mOnItemDeleteListener.onDeleteClick(data.getContent_id());
            }
        });
        //评论点赞按钮

        holder.setOnClickListener(R.id.zan_img, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemGoodListener.onGoodClick(data.getContent_id());
            }
        });
        holder.setOnClickListener(R.id.talk, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemTalkListener.onTalkClick(data.getContent_id());
            }
        });
        // The picture grid and comment list use NoScroll views, which show their own adapters
        // inside the row.
        grid.setAdapter(adapter);
        listview.setAdapter(talkadpter);
    }

    public void setOnItemDeleteClickListener(CommunityOperator.onItemDeleteListener listener) {
        this.mOnItemDeleteListener = listener;
    }

    public void setOnItemGoodClickListener(CommunityOperator.onItemGoodListener listener) {
        mOnItemGoodListener = listener;
    }

    public void setOnItemTalkClickListener(CommunityOperator.onItemTalkListener listener) {
        mOnItemTalkListener = listener;
    }

    //点赞
    public interface onItemGoodListener {
        void onGoodClick(int contentid);
    }

    //评论
    public interface onItemTalkListener {
        void onTalkClick(int contentid);
    }

    //删除监听
    public interface onItemDeleteListener {
        void onDeleteClick(int id);
    }

    /**
     * Sets a fixed height on the ListView equal to its rows plus the dividers between them, so
     * that it shows every row without scrolling. With no adapter, the layout is left unchanged.
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as the convertView makes the adapter build a new row view for each
            // position that is measured.
            View listItem = listAdapter.getView(i, null, listView);

            // A spec value of 0 is MeasureSpec.UNSPECIFIED for both width and height, so each row
            // reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 40px with a 2px divider give 120
        // + 2*2 = 124; no rows give 0.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
