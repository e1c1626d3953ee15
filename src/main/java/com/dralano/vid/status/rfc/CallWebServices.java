/*
 * Retrofit endpoints that return the response body as a String: a form post of a video id to page
 * one of a named action, a paged search form post, and a paged action post with no body.
 */
package com.dralano.vid.status.rfc;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CallWebServices {

    @FormUrlEncoded
    @POST("{actionName}/1")
    Call<String> postData(@Path("actionName") String actionName, @Field("VideoID") String videoId);

    @FormUrlEncoded
    @POST("getSearchResults/{page}")
    Call<String> getSearchResults(@Field("SearchString") String searchString, @Path("page") int currentPage);

    @POST("{actionName}/{page}")
    Call<String> getData(@Path("actionName") String actionName, @Path("page") int currentPage);
}
