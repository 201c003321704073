/*
 * Retrofit endpoints for the signed-in user's profile and for signing in. Email, Google and
 * Facebook sign-in all return a SignInResultVO, and sign-up has its own result type. Profile
 * update, delete and password change return the raw response body.
 */
package com.bririlor.inshake.api;

import com.bririlor.inshake.api.vo.auth.request.FacebookLoginRequestVO;
import com.bririlor.inshake.api.vo.auth.request.GoogleLoginRequestVO;
import com.bririlor.inshake.api.vo.auth.request.SignInRequestVO;
import com.bririlor.inshake.api.vo.auth.request.SignUpRequestVO;
import com.bririlor.inshake.api.vo.auth.result.SignInResultVO;
import com.bririlor.inshake.api.vo.auth.result.SignUpResultVO;
import com.bririlor.inshake.models.User;
import com.squareup.okhttp.ResponseBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface APIUser {
    @GET("users/me")
    Call<User> getUser();

    @POST("auth/signin")
    Call<SignInResultVO> signIn(@Body SignInRequestVO vo);

    @POST("auth/signup")
    Call<SignUpResultVO> signUp(@Body SignUpRequestVO vo);

    @POST("auth/google")
    Call<SignInResultVO> signInGoogle(@Body GoogleLoginRequestVO vo);

    @POST("auth/facebook")
    Call<SignInResultVO> signInFacebook(@Body FacebookLoginRequestVO vo);

    /**
     * The whole User object is sent as the body, and the reply is not parsed into a model.
     */
    @PUT("users/me")
    Call<ResponseBody> updateUser(@Body User user);

    /**
     * Same users/me path as getUser and updateUser, but with DELETE, so the caller only gets the
     * raw reply.
     */
    @DELETE("users/me")
    Call<ResponseBody> deleteUser();

    /**
     * The body holds "currentPassword" and "newPassword", as the change-password screen builds it.
     */
    @PUT("users/me/password")
    Call<ResponseBody> updatePassword(@Body Map<String, String> passwords);
}
