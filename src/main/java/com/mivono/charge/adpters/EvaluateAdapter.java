/*
 * Binds each product of an order being evaluated to a row with its picture, title, star rating,
 * comment field and a nested four-column grid of chosen pictures. Rating and comment edits are
 * written back into the row's EvaluateMode at the holder's current adapter position. The picture
 * grid is an ImagePickerAdapter over the model's selected images. Tapping its add tile opens
 * ImageGridActivity, limited to the free slots; tapping a picture opens ImagePreviewDelActivity.
 * Both start through startActivityForResult with MallEvaluateActivity's request codes.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.MallEvaluateActivity;
import com.mivono.charge.mode.EvaluateMode;

import java.util.ArrayList;

/**
 * The products of an order being evaluated. Each row keeps its stars, text and pictures in its
 * EvaluateMode. Before a row opens the picture picker or preview, the CallBack gets the row's
 * position, so that the activity's result goes to that row.
 */
public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.ViewHolder> {
    /**
     * Most pictures one product's evaluation may carry.
     */
    private static final int maxImgCount = 3;
    private ArrayList<EvaluateMode> list;
    private Activity context;
    /**
     * Optional; when it is null the pickers still open, but no position is reported.
     */
    private CallBack callBack;

    public EvaluateAdapter(ArrayList<EvaluateMode> list, Activity context) {
        this.list = list;
        this.context = context;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final EvaluateMode m = list.get(position);
        holder.tv_title.setText(m.getTitle());
        Glide.with(context)
                .load(m.getImg())
                .centerCrop()
                .override(120, 120)
                .placeholder(R.drawable.yatulogo)
                .error(R.drawable.yatulogo)
                .into(holder.iv_pic);
        // No stars given yet (0) are sent as 5, so they show as 5.
        holder.rb_stars.setRating(m.getStart() == 0 ? 5 : m.getStart());
        holder.et_comment.setText(m.getMessage());

        // A fresh adapter is built on every bind over the model's list, so a rebind shows whatever
        // that list holds at that moment.
        ImagePickerAdapter imgAdapter = new ImagePickerAdapter(context, m.getSelImageList(), maxImgCount);
        imgAdapter.setOnItemClickListener(new ImagePickerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int imgPosition) {
                if (callBack != null) {
                    // The position is read at tap time, so it stays correct after rows above are
                    // inserted or removed; it is -1 (NO_POSITION) if the row has left the adapter.
                    callBack.doSomeThing(holder.getAdapterPosition());
                }
                if (imgPosition == ImagePickerAdapter.IMAGE_ITEM_ADD) {
                    // Limits the picker to the free slots: with 1 picture already chosen, 3 − 1 =
                    // 2 more may be picked. The add tile appears only while fewer than 3 are
                    // chosen, so the limit is at least 1.
                    ImagePicker.getInstance().setSelectLimit(maxImgCount - m.getSelImageList().size());
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    context.startActivityForResult(intent, MallEvaluateActivity.REQUEST_CODE_SELECT);
                } else {
                    Intent intentPreview = new Intent(context, ImagePreviewDelActivity.class);
                    // Copied into a new ArrayList, the type putExtra accepts as a Serializable.
                    intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, new ArrayList<ImageItem>(m.getSelImageList()));
                    intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, imgPosition);
                    intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                    context.startActivityForResult(intentPreview, MallEvaluateActivity.REQUEST_CODE_PREVIEW);
                }
            }
        });
        // Four columns hold the at most three pictures, or the pictures plus the add tile, in a
        // single row.
        holder.rv_img.setLayoutManager(new GridLayoutManager(context, 4));
        holder.rv_img.setNestedScrollingEnabled(false);
        holder.rv_img.setAdapter(imgAdapter);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic;
        TextView tv_title;
        RatingBar rb_stars;
        EditText et_comment;
        RecyclerView rv_img;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            rb_stars = (RatingBar) itemView.findViewById(R.id.rb_stars);
            et_comment = (EditText) itemView.findViewById(R.id.et_comment);
            rv_img = (RecyclerView) itemView.findViewById(R.id.rv_img);
            rb_stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    int position = getAdapterPosition();
                    // The fromUser check keeps setRating during binding from writing back, so a
                    // stored 0 that is shown as 5 stays 0 in the model until the user moves the
                    // stars.
                    if (fromUser && position != RecyclerView.NO_POSITION) {
                        // The cast drops any fraction, so a half star is lost: 3.5 becomes 3.
                        list.get(position).setStart((int) rating);
                    }
                }
            });
            // The watcher writes to the row's current product, so the text set while binding goes
            // back to the same product.
            et_comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // While the row has no position the edit is dropped rather than written to the
                    // wrong product.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        list.get(position).setMessage(s.toString());
                    }
                }
            });
        }
    }
}
