/*
 * Builds a Retrofit service with the same client, converters and call adapter as ServiceFactory,
 * but with a base URL on a loopback port. ApiCallTest uses it for the path where the connection
 * fails.
 */
package net.elvinia.app.library;

import java.io.IOException;
import java.net.ServerSocket;

import net.elvinia.app.library.http.ResultCallAdapterFactory;
import net.elvinia.app.library.http.TextConverterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import vlor.net.airing.data.service.HttpClientFactory;
import vlor.net.airing.utils.JsonUtils;

/** A service built as ServiceFactory builds it, but aimed at a loopback port that nothing listens on (no network). */
public final class ClosedPort {
    private ClosedPort() {
    }

    public static <T> T service(Class<T> api) throws IOException {
        int port;
        // Binding port 0 makes the OS pick a free port. Closing the socket at once leaves that
        // port with no listener, so connections to it are refused, unless another process takes it
        // in between.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The converter order matches ServiceFactory's: the text converter is tried before Jackson
        // for each type.
        return new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + port + "/")
                .client(HttpClientFactory.createHttpClient())
                .addConverterFactory(new TextConverterFactory())
                .addConverterFactory(JacksonConverterFactory.create(JsonUtils.mapper))
                .addCallAdapterFactory(ResultCallAdapterFactory.instance)
                .build().create(api);
    }
}
