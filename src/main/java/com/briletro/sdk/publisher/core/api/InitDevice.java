package com.briletro.sdk.publisher.core.api;

import com.briletro.sdk.publisher.models.InitDeviceModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Registers this device for the application id and answers the device token.
 */
public interface InitDevice {
    @POST("device/init")
    Call<InitDeviceModel.Response> call(@Body InitDeviceModel.Request request);
}
