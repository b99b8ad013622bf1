/*
 * Builds Retrofit calls to a shop backend and sends them asynchronously. Each public request
 * method creates an IUserBiz proxy, passes it an endpoint path from HttpConstants with its
 * arguments, and enqueues the call so the Callback gets the result. Most requests share one
 * Retrofit that is built lazily and has a 10-second connect timeout. Goods upload, goods edit and
 * the address list instead build a fresh Retrofit with 200-second connect, read and write timeouts
 * on every call. Static helpers build multipart text fields and comma-joined id strings for the
 * batch methods, and a few methods return the enqueued Call so callers can cancel it.
 */
package com.v2.Network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.v2.analysis.AddressSelectData;
import com.v2.analysis.Base2Res;
import com.v2.analysis.CanDisData;
import com.v2.analysis.ClassifyListData;
import com.v2.analysis.DisAgencyData;
import com.v2.analysis.EditGoodsData;
import com.v2.analysis.GoodsListData;
import com.v2.analysis.PayData;
import com.v2.analysis.SupplierData;
import com.v2.param.GoodsMangerParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Http {
    private final String TAG = "CZ";
    public static final String TOKEN = "token";

    public static final int SUCCESS = 1;
    public static final int TOKEN_INVALID = -1;
    /**
     * Connect timeout, in seconds, for the shared Retrofit client.
     */
    public static final int OVER_TIME = 10;
    /**
     * Connect, read and write timeout, in seconds, for the file-transfer client that
     * getFileRetrofit builds on each call.
     */
    public static final int FILE_OVER_TIME = 200;

    private static Http mInstance;
    /**
     * Shared Retrofit, built on first use by getRetrofit and reused by every request that does not
     * go through getFileRetrofit.
     */
    private static Retrofit mRetrofit;

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static Http getInstance() {
        if (mInstance == null) {
            mInstance = new Http();
        }
        return mInstance;
    }

    private Retrofit getRetrofit() {
        // Built only once. The OkHttp client sets only a connect timeout, so reads and writes keep
        // OkHttp's defaults. Gson serializes null fields instead of omitting them.
        if (mRetrofit == null) {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            okHttpBuilder.connectTimeout(OVER_TIME, TimeUnit.SECONDS);
            mRetrofit = new Retrofit.Builder()
                    .client(okHttpBuilder.build())
                    .baseUrl(HttpConstants.SERVER_URL_BASE)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                    .build();
        }
        return mRetrofit;
    }

    /**
     * Not cached, so every call builds a new OkHttpClient and Retrofit with the 200-second limits,
     * for requests that may move large bodies.
     */
    private Retrofit getFileRetrofit() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(FILE_OVER_TIME, TimeUnit.SECONDS).readTimeout(FILE_OVER_TIME, TimeUnit.SECONDS).writeTimeout(FILE_OVER_TIME, TimeUnit.SECONDS);
        return new Retrofit.Builder()
                .client(okHttpBuilder.build())
                .baseUrl(HttpConstants.SERVER_URL_BASE)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                .build();
    }

    /**
     * Appends a form-data field with no filename whose body is value sent as text/plain. For
     * example, key "token" adds a plain field named token rather than a file part.
     */
    public static void addTextPart(List<MultipartBody.Part> parts, String key, String value) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), value);
        MultipartBody.Part part = MultipartBody.Part.createFormData(key, null, requestBody);
        parts.add(part);
    }

    /**
     * Same as above, but inserts at index and shifts later parts. Index must lie in
     * 0..parts.size(), or List.add throws.
     */
    public static void addTextPart(List<MultipartBody.Part> parts, String key, String value, int index) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), value);
        MultipartBody.Part part = MultipartBody.Part.createFormData(key, null, requestBody);
        parts.add(index, part);
    }

    /**
     * Joins ids with commas, so ["3","7"] gives "3,7". An empty list makes deleteCharAt(-1) throw
     * and a null list fails in the loop; both cases are caught and printed, and an empty buffer is
     * returned.
     */
    public static StringBuffer getRequestData(ArrayList<String> ids) {
        StringBuffer allGoodsId = new StringBuffer();
        try {
            for (String id : ids) {
                allGoodsId.append(id).append(",");
            }
            allGoodsId.deleteCharAt(allGoodsId.length() - 1);   //删除字符串中最后的","分隔符
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allGoodsId;
    }

    /**
     * Reads a response body straight into T with the given TypeAdapter, streaming the body's
     * characters through a Gson JsonReader.
     */
    final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            JsonReader jsonReader = gson.newJsonReader(value.charStream());
            try {
                return adapter.read(jsonReader);
            } finally {
                value.close();
            }
        }
    }

    private static final String FIELD_USER = "/user/";

    private static final String FIELD_MOBILE = "/mobile/";

    private static final String FIELD_GAME = "/game/";

    private static final String FIELD_SERVICE = "/service/";

    /**
     * Sends the goods list query with the page number, status, name and sort from param, and
     * returns the enqueued Call.
     */
    public Call getGoodsLsit(GoodsMangerParam param, Callback<Base2Res<GoodsListData>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<GoodsListData>> call = userBiz.getGoodsLsit(HttpConstants.GOODS_MANAGER, param.token, param.num,
                param.status, param.item_name, param.sort);
        // enqueue sends the request asynchronously; the callback receives either the parsed
        // Base2Res or the failure.
        call.enqueue(callback);
        return call;
    }

    /**
     * The multipart parts come from the caller, for example fields built with addTextPart, and go
     * out on the shared short-timeout client.
     */
    public void postApplyForSupply(List<MultipartBody.Part> param, Callback<Base2Res<Object>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<Object>> call = userBiz.postApplyForSupply(HttpConstants.APPLY_FOR_SUPPLY, param);
        call.enqueue(callback);
    }

    public void getDisGoods(String token, Callback<Base2Res<GoodsListData>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<GoodsListData>> call = userBiz.getDisGoods(HttpConstants.DIS_GOODS, token);
        call.enqueue(callback);
    }

    /**
     * The selected ids are sent as one comma-separated string, so ids 12 and 15 become "12,15".
     */
    public void postSetDisGoods(String token, ArrayList<String> ids, Callback<Base2Res<String>> callback) {
        String allGoodsId = getRequestData(ids).toString();
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<String>> call = userBiz.postSetDisGoods(HttpConstants.SET_DIS_GOODS, token, allGoodsId);
        call.enqueue(callback);
    }

    /**
     * Same id joining as postSetDisGoods, but sent to the CANCEL_BOSS_DIS endpoint.
     */
    public void postCancelDisGoods(String token, ArrayList<String> ids, Callback<Base2Res<String>> callback) {
        String allGoodsId = getRequestData(ids).toString();
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<String>> call = userBiz.postCancelDisGoods(HttpConstants.CANCEL_BOSS_DIS, token, allGoodsId);
        call.enqueue(callback);
    }

    public void getApplyDis(String token, Callback<Base2Res<DisAgencyData>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<DisAgencyData>> call = userBiz.getDisAgency(HttpConstants.DIS_APPLY, token);
        call.enqueue(callback);
    }

    /**
     * contractId and status are forwarded unchanged to the DISPOSE_DIS endpoint.
     */
    public void getDisposeDis(String token, int contractId, int status, Callback<Base2Res<String>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<String>> call = userBiz.getDisposeDis(HttpConstants.DISPOSE_DIS, token, contractId, status);
        call.enqueue(callback);
    }

    /**
     * field is passed through to the CAN_DIS query as given.
     */
    public void getCanDis(String token, String field, Callback<Base2Res<CanDisData>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<CanDisData>> call = userBiz.getCanDis(HttpConstants.CAN_DIS, token, field);
        call.enqueue(callback);
    }

    /**
     * Joins ids the same way before sending them to APPLY_GOODS.
     */
    public void postApplyGoods(String token, ArrayList<String> ids, Callback<Base2Res<String>> callback) {
        String allGoodsId = getRequestData(ids).toString();
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<String>> call = userBiz.postApplyGoods(HttpConstants.APPLY_GOODS, token, allGoodsId);
        call.enqueue(callback);
    }

    /**
     * Joins ids the same way before sending them to CANCEL_DIS.
     */
    public void postCancelDis(String token, ArrayList<String> ids, Callback<Base2Res<String>> callback) {
        String allGoodsId = getRequestData(ids).toString();
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<String>> call = userBiz.postCancelDis(HttpConstants.CANCEL_DIS, token, allGoodsId);
        call.enqueue(callback);
    }

    public void getSupplier(String token, Callback<Base2Res<SupplierData>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<SupplierData>> call = userBiz.getSupplier(HttpConstants.SUPLIST, token);
        call.enqueue(callback);
    }

    /**
     * Returns the enqueued Call like getGoodsLsit, so a pending catalog request can be cancelled.
     */
    public Call getClassifyList(String token, Callback<Base2Res<ClassifyListData>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<ClassifyListData>> call = userBiz.getClassifyList(HttpConstants.CLASSIFY_LIST, token);
        call.enqueue(callback);
        return call;
    }

    /**
     * Uses the file client, so a multipart goods upload gets the 200-second connect, read and
     * write limits.
     */
    public void postUploadGoods(List<MultipartBody.Part> param, Callback<Base2Res<EditGoodsData>> callback) {
        IUserBiz userBiz = getFileRetrofit().create(IUserBiz.class);
        Call<Base2Res<EditGoodsData>> call = userBiz.postUploadGoods(HttpConstants.UPLOAD_GOODS, param);
        call.enqueue(callback);
    }

    /**
     * Also uses the file client, with the same long limits as postUploadGoods.
     */
    public void postEditGoods(List<MultipartBody.Part> param, Callback<Base2Res<EditGoodsData>> callback) {
        IUserBiz userBiz = getFileRetrofit().create(IUserBiz.class);
        Call<Base2Res<EditGoodsData>> call = userBiz.postEditGoods(HttpConstants.EDIT_GOODS, param);
        call.enqueue(callback);
    }

    /**
     * Forwards status and item_id for a single item to the UP_AND_DOWN endpoint.
     */
    public void getUpAndDown(String token, int status,int item_id, Callback<Base2Res<String>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<String>> call = userBiz.getUpAndDown(HttpConstants.UP_AND_DOWN, token, status,item_id);
        call.enqueue(callback);
    }

    public void getDeleteGoods(String token,int item_id, Callback<Base2Res<String>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<String>> call = userBiz.getDeleteGoods(HttpConstants.DELETE_GOODS, token, item_id);
        call.enqueue(callback);
    }

    public void getGoodsDetail(String token, int item_id, Callback<Base2Res<EditGoodsData>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<EditGoodsData>> call = userBiz.getGoodsDetail(HttpConstants.DETAIL_GOODS, token, item_id);
        call.enqueue(callback);
    }

    /**
     * Applies status to all items in one request through ALL_SET_ONSALE.
     */
    public void getAllSetOnSale(String token, int status, Callback<Base2Res<String>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<String>> call = userBiz.getAllSetOnSale(HttpConstants.ALL_SET_ONSALE, token, status);
        call.enqueue(callback);
    }

    /**
     * Sends the order number and platform string to the PAY endpoint; the result is parsed as
     * PayData.
     */
    public void postPay(String token, String ordersn, String platform, Callback<Base2Res<PayData>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<PayData>> call = userBiz.postPay(HttpConstants.PAY, token, ordersn, platform);
        call.enqueue(callback);
    }

    /**
     * Multipart like the upload methods, but it uses the shared client with its 10-second connect
     * timeout.
     */
    public void postStockList(List<MultipartBody.Part> param, Callback<Base2Res<Object>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<Object>> call = userBiz.postStockList(HttpConstants.UPDATE_STORE, param);
        call.enqueue(callback);
    }

    /**
     * The endpoint path is supplied by the caller instead of being taken from HttpConstants inside
     * this method.
     */
    public void postSetBankAccount(List<MultipartBody.Part> param, String path, Callback<Base2Res<Object>> callback) {
        IUserBiz userBiz = getRetrofit().create(IUserBiz.class);
        Call<Base2Res<Object>> call = userBiz.postSetBankAccount(path, param);
        call.enqueue(callback);
    }

    /**
     * Fetches the area list through the long-timeout file client and returns the enqueued Call.
     */
    public Call getAddressList(Callback<Base2Res<ArrayList<AddressSelectData>>> callback) {
        IUserBiz userBiz = getFileRetrofit().create(IUserBiz.class);
        Call<Base2Res<ArrayList<AddressSelectData>>> call = userBiz.getAddressList(HttpConstants.ADDRESS_LIST);
        call.enqueue(callback);
        return call;
    }
}
