package ru.prideren.data.api.word;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WordService {

    /** speaker may be null: the query parameter is then left out. */
    @GET("words/audio")
    Call<ResponseBody> getAudio(@Query("lang") String langIso3, @Query("path") String path, @Query("speaker") String speaker);

    @GET("words/picture")
    Call<ResponseBody> getPicture(@Query("source") String source, @Query("sourceId") String sourceId);
}
