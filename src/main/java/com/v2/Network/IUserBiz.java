/*
 * Declares the Retrofit endpoints the app calls for supplier, goods, distribution, address and
 * payment data. Each method returns an unexecuted Call whose body is parsed into Base2Res wrapping
 * a payload type. Every method takes the target address through @Url, so the caller supplies the
 * endpoint on each call, and it is resolved against the base URL of the Retrofit instance that
 * creates this interface. Three request styles appear: multipart uploads built by the caller as a
 * list of parts, form posts carrying a token and string fields, and GET requests that pass the
 * token and other values as query parameters.
 */
package com.v2.Network;

import com.v2.analysis.AddressSelectData;
import com.v2.analysis.Base2Res;
import com.v2.analysis.CanDisData;
import com.v2.analysis.ClassifyListData;
import com.v2.analysis.DisAgencyData;
import com.v2.analysis.EditGoodsData;
import com.v2.analysis.GoodsListData;
import com.v2.analysis.PayData;
import com.v2.analysis.SupplierData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IUserBiz {
    
    /**
     * The caller assembles every multipart part into the list, including any files and the token,
     * and Retrofit sends each part as given.
     */
    @Multipart
    @POST
    Call<Base2Res<Object>> postStockList(@Url String url, @Part List<MultipartBody.Part> partArrayList);
    
    @Multipart
    @POST
    Call<Base2Res<Object>> postApplyForSupply(@Url String url, @Part List<MultipartBody.Part> partArrayList);
    
    @Multipart
    @POST
    Call<Base2Res<Object>> postSetBankAccount(@Url String url, @Part List<MultipartBody.Part> partArrayList);
    
    /**
     * Editing and uploading share the multipart shape, and both parse the reply as EditGoodsData.
     */
    @Multipart
    @POST
    Call<Base2Res<EditGoodsData>> postEditGoods(@Url String url, @Part List<MultipartBody.Part> partArrayList);
    
    @Multipart
    @POST
    Call<Base2Res<EditGoodsData>> postUploadGoods(@Url String url, @Part List<MultipartBody.Part> partArrayList);
    
    /**
     * The data field is sent as one string, so the caller must encode any structured content
     * before making the call.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<Base2Res<String>> postCancelDisGoods(@Url String url, @Field("token") String token, @Field("data") String data);
    
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<Base2Res<String>> postCancelDis(@Url String url, @Field("token") String token, @Field("data") String data);
    
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<Base2Res<String>> postApplyGoods(@Url String url, @Field("token") String token, @Field("data") String data);
    
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<Base2Res<String>> postSetDisGoods(@Url String url, @Field("token") String token, @Field("data") String data);
    
    
    /**
     * Sends the orders and payType form fields as given and parses the reply as PayData.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<Base2Res<PayData>> postPay(@Url String url, @Field("token") String token, @Field("orders") String orders,@Field("payType") String payType);
    
    @GET
    Call<Base2Res<SupplierData>> getSupplier(@Url String url,@Query("token") String token);
    
    /**
     * The page argument is sent under the query name num, not page.
     */
    @GET
    Call<Base2Res<GoodsListData>> getGoodsLsit(@Url String url, @Query("token") String token, @Query("num") int page
            , @Query("status") int status, @Query("item_name") String itemName, @Query("sort") int sort);
    
    @GET
    Call<Base2Res<EditGoodsData>> getGoodsDetail(@Url String url, @Query("token") String token,
                                                 @Query("itemId") int itemId);
    
    @GET
    Call<Base2Res<ClassifyListData>> getClassifyList(@Url String url,@Query("token") String token);
    
    @GET
    Call<Base2Res<CanDisData>> getCanDis(@Url String url,@Query("token") String token,@Query("keyword") String key);
    
    /**
     * This is the only endpoint here that sends no token.
     */
    @GET
    Call<Base2Res<ArrayList<AddressSelectData>>> getAddressList(@Url String url);
    
    @GET
    Call<Base2Res<DisAgencyData>> getDisAgency(@Url String url,@Query("token") String token);
    
    @GET
    Call<Base2Res<GoodsListData>> getDisGoods(@Url String url,@Query("token") String token);
    
    @GET
    Call<Base2Res<String>> getAllSetOnSale(@Url String url, @Query("token") String token, @Query("status") int status);
    
    @GET
    Call<Base2Res<String>> getUpAndDown(@Url String url, @Query("token") String token, @Query("status") int status, @Query("itemId") int itemId);
    
    @GET
    Call<Base2Res<String>> getDeleteGoods(@Url String url, @Query("token") String token, @Query("itemId") int itemId);
    
    @GET
    Call<Base2Res<String>> getDisposeDis(@Url String url, @Query("token") String token, @Query("contractId") int contractId,
                                         @Query("status") int status);
}
