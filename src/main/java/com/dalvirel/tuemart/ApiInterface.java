/*
 * Declares the Retrofit call for getcontacts.php: a GET whose five arguments become query
 * parameters, with the JSON array reply turned into Contact objects by the client's converter.
 */
package com.dalvirel.tuemart;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    //method to call Getcontacts
    @GET("getcontacts.php")
    Call<List<Contact>> getContact(@Query("item_type") String item_type,
                                   @Query("key") String key,
                                   @Query("email") String email,
                                   @Query("pincode") String pincode,
                                   @Query("gb") String gb);



}
