/*
 * Adds the current access token to each outgoing request as the x-access-token header.
 */
package vlor.net.airing.data.service;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import vlor.net.airing.account.UserSession;

public class TokenInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();

        String token = UserSession.getAccessToken();
        // A header already set on the request is kept, and with a null or empty token the request
        // goes out unchanged.
        if(!TextUtils.isEmpty(token) && request.header("x-access-token") == null){
            request = request.newBuilder()
                    .header("x-access-token", token)
                    .build();
        }
        return chain.proceed(request);
    }

}
