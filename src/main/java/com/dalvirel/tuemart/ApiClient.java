/*
 * Builds one Retrofit instance on first use and keeps it in a static field, so later callers share
 * its base URL and Gson converter.
 */
package com.dalvirel.tuemart;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Retrofit needs a base URL ending in '/', and relative paths such as getcontacts.php resolve
     * against it.
     */
    public static final String BASE_URL = "https://shop.example/android_application/retrofit/GET/";
    public static Retrofit retrofit;

    public static Retrofit getApiClient() {
        try {
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
        }
        catch (Exception e)
        {
            System.err.println("eeee"+e.getMessage());
            e.printStackTrace();
            // A failed build leaves the field null, so the next call tries again.
            return null;
        }

        return retrofit;
    }
}
