/*
 * OkHttp interceptor that adds a User-Agent and any per-client headers to each request. If the app
 * settings hold a parsable server base URL, it sends the request to that server's scheme, host and
 * port, keeping the original path and query.
 */
package com.tormetra.publiccode.net.http.callback;

import android.content.Context;

import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private Context context;

    /**
     * Extra headers from the two-argument constructor. The one-argument constructor leaves this
     * null, and then none are added.
     */
    private Map<String, String> headers;
    public HeaderInterceptor(Context context){
        this.context = context;
    }
    public HeaderInterceptor(Context context,Map<String, String> headers){
        this.context = context;
        this.headers = headers;
    }
    @Override
    public Response intercept(Interceptor.Chain aChain) throws IOException {
        Request originalRequest = aChain.request();
        //universal headers
        Request.Builder builder = originalRequest.newBuilder();
        //Add user agent
        builder.addHeader("User-Agent", DeviceUtils.getCachedUserAgent(context));
        if(headers != null && headers.size() > 0){
            for(Map.Entry<String, String> entry : headers.entrySet()){
                // addHeader appends, so a header already on the request keeps its value alongside
                // the new one.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // A server base URL in the app's settings sends every request there, path and query kept
        HttpUrl server = HttpUrl.parse(ConfigPrefs.getConfigValue(context, "serverbaseurl", ""));
        // HttpUrl.parse returns null for the empty default or any unparsable value, and then the
        // URL is left unchanged. Only the setting's scheme, host and port are used, and any path
        // it holds is ignored.
        if (server != null) {
            // a '|' in the query is sent escaped (%7C): a URI may hold no raw '|'
            String query = originalRequest.url().encodedQuery();
            // The query is set back in encoded form, so escapes already present are not encoded a
            // second time.
            builder.url(originalRequest.url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port())
                    .encodedQuery(query == null ? null : query.replace("|", "%7C")).build());
        }
        Request request = builder.build();
        return aChain.proceed(request);
    }

}
