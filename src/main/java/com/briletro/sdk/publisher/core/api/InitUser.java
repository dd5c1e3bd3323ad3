package com.briletro.sdk.publisher.core.api;

import com.briletro.sdk.publisher.models.BriletroUser;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Logs a user in and answers the user token.
 */
public interface InitUser {
    @POST("user/init")
    Call<BriletroUser.Response> call(@Body BriletroUser user);
}
