/*
 * Retrofit declarations of the premium endpoints, each returning a Single of the server envelope
 * that emits once or fails. Reads are GETs whose arguments become query parameters;
 * createFreeTrial and createYooKassaPayment are form-encoded POSTs whose fields travel in the
 * body.
 */
package ru.prideren.data.api.premium;

import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import ru.prideren.data.api.ServerResponse;

public interface PremiumService {

    /**
     * A null argument leaves its query parameter out; the plansVariant argument is sent under the
     * name variant.
     */
    @GET("premium/plans")
    Single<ServerResponse<PlansResult>> getPlans(@Query("flavor") String flavor, @Query("lang") String lang, @Query("placement") String placement,
                                                 @Query("offer") String offer, @Query("serverPlans") String serverPlans, @Query("variant") String plansVariant);

    @FormUrlEncoded
    @POST("premium/free-trial")
    Single<ServerResponse<Object>> createFreeTrial(@Field("flavor") String flavor, @Field("lang") String lang);

    /**
     * Sends the chosen plan's id and jwt with shop and email; the reply gives the payment's status
     * and how to confirm it.
     */
    @FormUrlEncoded
    @POST("premium/yookassa-payment")
    Single<ServerResponse<CreateYookassaPaymentResult>> createYooKassaPayment(@Field("flavor") String flavor, @Field("lang") String lang, @Field("planId") int planId,
                                                                              @Field("shopId") String shopId, @Field("email") String email, @Field("planJwt") String planJwt);

    /**
     * Reviews are requested per flavor and language pair.
     */
    @GET("premium/reviews")
    Single<ServerResponse<PremiumReviewsResult>> getReviews(@Query("flavor") String flavor, @Query("languagePair") String languagePair);
}
