/*
 * Declares the Retrofit endpoints for blood donors, ambulances, lawyers, to-lets, products,
 * product messages, journalists and login. Reads are GETs, and detail lookups pass an id as a
 * query parameter. Every POST except addProduct is form-encoded, with @Field names as the server's
 * parameter names; addProduct is multipart so it can carry image files. Most calls return a raw
 * Gson JsonObject that callers pick apart. getTolets maps straight to ToletResponse, and
 * addProduct and getProductMessages return an unparsed ResponseBody.
 */
package com.bramerex.mathbaria.api;

import com.bramerex.mathbaria.models.ToletResponse;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The server's calls, relative to RetrofitClient's base URL.
 */
public interface ApiService {
    @GET("blood_donors/approved_list.php")
    Call<JsonObject> getBloodDonors();

    /**
     * user_id is sent as a String here, while the product message calls take int ids.
     */
    @FormUrlEncoded
    @POST("blood_donors/add.php")
    Call<JsonObject> addBloodDonor(@Field("name") String name, @Field("phone") String phone,
                                   @Field("blood_group") String bloodGroup,
                                   @Field("location") String location, @Field("user_id") String userId);

    /**
     * The ambulance's name goes out as driver_name, the value the Ambulance model returns from
     * getName.
     */
    @FormUrlEncoded
    @POST("ambulances/add.php")
    Call<JsonObject> addAmbulance(@Field("driver_name") String driverName, @Field("phone") String phone,
                                  @Field("location") String location, @Field("type") String type,
                                  @Field("user_id") String userId);

    @GET("lawyers/list.php")
    Call<JsonObject> getLawyers();

    /**
     * The id is appended as a query parameter; getLawyerDetails(7) requests
     * lawyers/details.php?id=7 relative to the base URL.
     */
    @GET("lawyers/details.php")
    Call<JsonObject> getLawyerDetails(@Query("id") int id);

    @FormUrlEncoded
    @POST("lawyers/add.php")
    Call<JsonObject> addLawyer(@Field("name") String name, @Field("phone") String phone,
                               @Field("experience") String experience, @Field("address") String address,
                               @Field("description") String description, @Field("user_id") String userId);

    @GET("tolets/list.php")
    Call<ToletResponse> getTolets();

    /**
     * monthly_rent is a String, matching Tolet's monthlyRent, so no numeric conversion happens on
     * the client.
     */
    @FormUrlEncoded
    @POST("tolets/add.php")
    Call<JsonObject> addTolet(@Field("phone") String phone, @Field("monthly_rent") String monthlyRent,
                              @Field("location") String location, @Field("description") String description,
                              @Field("user_id") String userId);

    @GET("products/list.php")
    Call<JsonObject> getProducts();

    @GET("products/details.php")
    Call<JsonObject> getProductDetails(@Query("id") int id);

    /**
     * Each text field must be wrapped in a RequestBody by the caller. images is an array of
     * prebuilt file parts, each carrying its own form name and file name.
     */
    @Multipart
    @POST("products/add.php")
    Call<ResponseBody> addProduct(@Part("title") RequestBody title, @Part("price") RequestBody price,
                                  @Part("description") RequestBody description,
                                  @Part("category") RequestBody category, @Part("user_id") RequestBody userId,
                                  @Part("phone_number") RequestBody phoneNumber,
                                  @Part MultipartBody.Part[] images);

    /**
     * The same messages.php script serves reads and writes, with the action parameter choosing the
     * operation; the reply stays a raw ResponseBody for the caller to read.
     */
    @GET("products/messages.php")
    Call<ResponseBody> getProductMessages(@Query("action") String action, @Query("product_id") int productId,
                                          @Query("other_user_id") int otherUserId, @Query("user_id") int userId);

    /**
     * Posts to the same script as getProductMessages, again with action choosing the operation;
     * sender and receiver are the two users' numeric ids.
     */
    @FormUrlEncoded
    @POST("products/messages.php")
    Call<JsonObject> sendProductMessage(@Field("action") String action, @Field("product_id") int productId,
                                        @Field("sender_id") int senderId, @Field("receiver_id") int receiverId,
                                        @Field("message") String message);

    @GET("journalists/list.php")
    Call<JsonObject> getJournalists();

    /**
     * Phone and password travel as form fields in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("auth/login.php")
    Call<JsonObject> login(@Field("phone") String phone, @Field("password") String password);
}
