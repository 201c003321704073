/*
 * Wraps a single Retrofit instance that uses Gson for bodies and an OkHttp client whose
 * interceptor adds the Authorization header. getAPIRecipes and getAPIUser both create their
 * service proxies from that same instance, so they share the client and the token.
 */
package com.bririlor.inshake.api;

import android.content.Context;

import com.bririlor.inshake.R;
import com.bririlor.inshake.utils.Preferences;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Builds the REST clients on the server named by R.string.api_base_url. The stored "token"
 * preference, when there is one, goes with every request as a bearer token.
 */
public class RetrofitProvider {

    private final Retrofit retrofit;

    public RetrofitProvider(Context context) {
        // The token is read only here, once. A provider built before sign-in sends no header even
        // after a token is saved, so create a new provider after the token changes.
        final String token = new Preferences(context).loadStringPreferences("token");
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // A null or empty token leaves the request unchanged; header() replaces any
                // Authorization value already on the request.
                if (token != null && !token.equals("")) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
                return chain.proceed(request);
            }
        });
        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    public APIRecipes getAPIRecipes() {
        return retrofit.create(APIRecipes.class);
    }

    public APIUser getAPIUser() {
        return retrofit.create(APIUser.class);
    }
}
