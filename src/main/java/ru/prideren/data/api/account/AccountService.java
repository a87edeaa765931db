/*
 * Retrofit declarations of the account endpoints; each path is relative to the client's base URL.
 * All but getPlan are form-encoded POSTs whose @Field values travel in the request body, and they
 * return a Single that emits the parsed envelope once or fails. getPlan is a GET with a query
 * parameter and returns a Call, which the caller must execute or enqueue itself.
 */
package ru.prideren.data.api.account;

import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import ru.prideren.data.api.ServerResponse;

public interface AccountService {

    /**
     * Email and password sign-in; lang is sent by every call here except getPlan.
     */
    @FormUrlEncoded
    @POST("account/sign-in")
    Single<ServerResponse<SignInResult>> signIn(@Field("email") String email, @Field("password") String password, @Field("lang") String lang);

    /**
     * Takes the Google access token rather than a password, together with the user's name and both
     * lang and appLang.
     */
    @FormUrlEncoded
    @POST("account/sign-in-google")
    Single<ServerResponse<SignInWithGoogleResult>> signInWithGoogle(@Field("flavor") String flavor, @Field("googleAccessToken") String googleAccessToken,
                                                                    @Field("lang") String lang, @Field("appLang") String appLang, @Field("userName") String userName);

    /**
     * Unlike signIn, sign-up also sends flavor and appLang.
     */
    @FormUrlEncoded
    @POST("account/sign-up")
    Single<ServerResponse<SignUpResult>> signUp(@Field("email") String email, @Field("password") String password, @Field("lang") String lang,
                                                @Field("flavor") String flavor, @Field("appLang") String appLang);

    @FormUrlEncoded
    @POST("account/confirm-email")
    Single<ServerResponse<ConfirmEmailResult>> confirmEmail(@Field("userId") long userId, @Field("code") String code, @Field("lang") String lang);

    /**
     * Data is typed Object, as for sendPasswordResetLink: callers get no model, only the
     * envelope's success and error.
     */
    @FormUrlEncoded
    @POST("account/delete")
    Single<ServerResponse<Object>> deleteAccount(@Field("lang") String lang);

    @GET("account/plan")
    Call<ServerResponse<PlanResult>> getPlan(@Query("flavor") String flavor);

    @FormUrlEncoded
    @POST("account/resend-confirmation-code")
    Single<ServerResponse<ResendEmailConfirmationCodeResult>> resendEmailConfirmationCode(@Field("userId") long userId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("account/password-reset-link")
    Single<ServerResponse<Object>> sendPasswordResetLink(@Field("email") String email, @Field("lang") String lang);
}
