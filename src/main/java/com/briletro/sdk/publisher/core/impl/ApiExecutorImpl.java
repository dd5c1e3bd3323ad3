package com.briletro.sdk.publisher.core.impl;

import com.briletro.sdk.publisher.Constant;
import com.briletro.sdk.publisher.core.interfaces.ApiExecutor;
import com.briletro.sdk.publisher.core.interfaces.Callback;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls the Briletro API at Constant.API_URL through Retrofit; each api interface has one method
 * taking the request body. Callbacks arrive on the main thread.
 */
public class ApiExecutorImpl implements ApiExecutor {
    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Constant.API_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @Override
    @SuppressWarnings("unchecked")
    public <T> void execute(Class<?> api, Object request, final Callback<T> callback) {
        Call<T> call;
        try {
            call = (Call<T>) api.getMethods()[0].invoke(retrofit.create(api), request);
        } catch (Exception e) {
            callback.onFailure(e.toString());
            return;
        }
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }
}
