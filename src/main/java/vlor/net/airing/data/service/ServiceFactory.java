/*
 * Builds one shared Retrofit instance when the class loads, against AppPaths.BASE_URL with the
 * client from HttpClientFactory, and hands out service implementations from it.
 */
package vlor.net.airing.data.service;

import net.elvinia.app.library.http.ResultCallAdapterFactory;
import net.elvinia.app.library.http.TextConverterFactory;
import vlor.net.airing.utils.JsonUtils;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import vlor.net.airing.AppPaths;

public class ServiceFactory
{

    /**
     * Retrofit tries converters in the order added, so the text converter gets the first chance
     * and Jackson, using the app's shared mapper, handles the rest.
     */
    private static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(AppPaths.BASE_URL)
            .client(HttpClientFactory.createHttpClient())
            .addConverterFactory(new TextConverterFactory())
            .addConverterFactory(JacksonConverterFactory.create(JsonUtils.mapper))
            .addCallAdapterFactory(ResultCallAdapterFactory.instance)
            .build();

    /**
     * Every service returned shares the same client, converters and call adapter.
     */
    public static <T> T create(final Class<T> service)
    {
        return retrofit.create(service);
    }
}
