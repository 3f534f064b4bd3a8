/*
 * Binds CarCommentModel reviews into rows. Each row shows an avatar loaded with Glide into a
 * circular image, the user name, product message, comment text, time and a star rating. Each row
 * also holds a nested horizontal RecyclerView in which a CommentImgAdapter shows that review's
 * comment images.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.mode.CarCommentModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentAdapter  extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
   private ArrayList<CarCommentModel> list;
    private ArrayList<String> imgList;
    private Activity context;

    public CommentAdapter(ArrayList<CarCommentModel> list, ArrayList<String> imgList, Activity context) {
        this.list = list;
        this.imgList = imgList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_comment, parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Requests the avatar at 60x60, center-cropped, with yatulogo shown if loading fails.
        Glide.with(context).load(list.get(position).getHead_img()).override(60,60).error(R.drawable.yatulogo).centerCrop().into(holder.user_image);
        holder.user_name.setText(list.get(position).getUser_name());
        holder.pro_msg.setText(list.get(position).getPro_msg());
        holder.comment.setText(list.get(position).getComment());
        holder.add_time.setText(list.get(position).getAdd_time());

            // The star value must be a numeric string, or parseDouble throws
            // NumberFormatException. Math.round rounds halves up, so "4.5" becomes 5. setRating
            // sets how many stars are filled.
            double stars=Double.parseDouble(list.get(position).getStar());
        // The rounded value is cast to int, so the bar shows only whole stars; for example, 3.2
        // becomes 3.
        holder.rb_stars.setRating((int)Math.round(stars));
            // A new CommentImgAdapter is built on every bind, so the nested list shows the images
            // of the review now at this position rather than those of the row the holder last
            // showed.
            CommentImgAdapter commentImgAdapter=new CommentImgAdapter(list.get(position).getComment_img(),context);
            // Horizontal orientation lays the images side by side in one scrollable strip.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.rv_comment_img.setLayoutManager(linearLayoutManager);
            holder.rv_comment_img.setAdapter(commentImgAdapter);





    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the looked-up child views of item_car_comment, including the nested image list.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView user_image;
        TextView user_name;
        TextView pro_msg;
        TextView comment;
        RecyclerView rv_comment_img;
        TextView add_time;
        RatingBar rb_stars;

        public ViewHolder(View itemView) {
            super(itemView);
            user_image = (CircleImageView) itemView.findViewById(R.id.user_image);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            pro_msg = (TextView) itemView.findViewById(R.id.pro_msg);
            comment = (TextView) itemView.findViewById(R.id.comment);
            rv_comment_img=(RecyclerView)itemView.findViewById(R.id.rv_comment_img);
            add_time = (TextView) itemView.findViewById(R.id.add_time);
            rb_stars=(RatingBar) itemView.findViewById(R.id.rb_stars);
        }

    }
}
