package com.mivono.charge.retrofit;

import com.mivono.charge.mode.Result;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Both calls post to the same comment endpoint, each image as a file part of the Part list.
 */
public interface ChargeInterface {

    /**
     * 上传商品评论，文件以Part列表提交
     */
    @Multipart
    @POST("mall-product/comment-product")
    Call<Result> comment(@PartMap HashMap<String, RequestBody> querymap, @Part List<MultipartBody.Part> params);

    /**
     * 上传商品评论，文件以Part列表提交
     */
    @Multipart
    @POST("mall-product/comment-product")
    Call<Result> commentProduct(@PartMap HashMap<String, RequestBody> querymap, @Part List<MultipartBody.Part> params);
}
