/*
 * ListView adapter for the reply comments under one piece of community content. A row reads "nick:
 * content" for level 0, or "nick回复to_nick: content" for replies. The content is passed through
 * PressUtil.utf_8_to. Taps and long presses do not act locally; they post TalkClickEvent or
 * TalkDelEvent on the default EventBus with the row's content and comment ids, for subscribers to
 * handle.
 */
package com.mivono.charge.adpters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.events.TalkClickEvent;
import com.mivono.charge.events.TalkDelEvent;
import com.mivono.charge.mode.CommunityTalkMode;
import com.mivono.charge.utils.PressUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 社区content 中的回复评论列表适配器
 */
public class CommutytalkAdpter extends BaseAdapter{
    /**
     * The empty initial list is replaced by the constructor's list, which the adapter holds
     * directly.
     */
    private List<CommunityTalkMode> mtalklist=new ArrayList<>();
    private  Context mContext;
    private  LayoutInflater mInflater;

    public CommutytalkAdpter(Context context, List<CommunityTalkMode> mList){
        this.mtalklist=mList;
        this.mContext=context;
        mInflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mtalklist.size();
    }

    @Override
    public Object getItem(int position) {
        return mtalklist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given. A fresh inflation passes a null parent, so the
        // item root's layout params are not applied.
        if(convertView==null){
            convertView=mInflater.inflate(R.layout.item_commuity_talk,null);
        }

        String content = "";
        // Empty content skips conversion and stays "". getContent must not return null, or equals
        // throws.
        if (!mtalklist.get(position).getContent().equals("")) {
            content = PressUtil.utf_8_to(mtalklist.get(position).getContent());
        }
        TextView talk=(TextView)convertView.findViewById(R.id.onetalk);
        // Level 0 is a top-level comment; any other level is a reply that names to_nick_name.
        if (mtalklist.get(position).getLevel()==0) {
            talk.setText(mtalklist.get(position).getNick_name() + ": " + content);
        } else  {
            talk.setText(mtalklist.get(position).getNick_name()+"回复"+ mtalklist.get(position).getTo_nick_name()+": "+content);
        }
        String content1=talk.getText().toString();
        // Colors green the "回复" that follows the nickname in a reply; level 0 has none.
        if(mtalklist.get(position).getLevel()!=0){
            // The span starts right after the nickname. For the nickname "Ann" (length 3), it
            // covers indexes 3 to 5, which are exactly the two characters of 回复.
            int i=mtalklist.get(position).getNick_name().length();
            SpannableStringBuilder spannable = new SpannableStringBuilder(content1);
            spannable.setSpan(new ForegroundColorSpan(Color.GREEN), i, i+2,   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            talk.setText(spannable);
        }else{

            // Level 0 rows set the whole text color instead of using a span.
            talk.setTextColor(ContextCompat.getColor(mContext, R.color.text_h_black));

        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //评论内容的ID
                String contentid = mtalklist.get(position).getContent_id();
                // The click reads the list at tap time, using the position captured at bind, and
                // posts the ids together with the nickname.
                String name =mtalklist.get(position).getNick_name();
                String commentid=mtalklist.get(position).getComment_id();
                EventBus.getDefault().post(new TalkClickEvent(contentid, commentid,name));

            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //评论内容的ID
                String contentid = mtalklist.get(position).getContent_id();
                String commentid=mtalklist.get(position).getComment_id();
                EventBus.getDefault().post(new TalkDelEvent(contentid, commentid));
                // Returning true consumes the long press, so the click listener does not fire as
                // well.
                return true;
            }
        });
        return convertView;
    }


}
