/*
 * Retrofit interface for the HTTP client. Each call takes its URL through @Url, which overrides
 * the base URL, and returns a Call to enqueue or execute.
 */
package com.tormetra.publiccode.net.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<String> get(@Url String url);

    @POST
    @Multipart
    Call<String> postMultipart(@Url String url,@PartMap Map<String, RequestBody> maps);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

}
