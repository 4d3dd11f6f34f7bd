package com.torvavel.dbFileDownload;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Streaming GETs of a path under the client's base URL.
 */
public interface ApiInterface {
    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String path);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicSync(@Url String path);
}
