/*
 * Builds the OkHttp client for API calls, with the token interceptor, 30-second timeouts and retry
 * on connection failure.
 */
package vlor.net.airing.data.service;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory
{

    /**
     * Each call builds a new client; ServiceFactory calls it once when it builds its Retrofit
     * instance.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new TokenInterceptor());

        builder.connectTimeout(30, TimeUnit.SECONDS);//设置连接超时时间
        builder.readTimeout(30, TimeUnit.SECONDS);//设置读取超时时间
        builder.writeTimeout(30, TimeUnit.SECONDS);//设置写入超时时间
        builder.retryOnConnectionFailure(true);//是否重试

        return builder.build();
    }

}
