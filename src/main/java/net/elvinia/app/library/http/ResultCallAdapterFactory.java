/*
 * Retrofit adapter factory for service methods declared to return ApiCall<T>. get declines every
 * other return type with null, takes T as the response type, and wraps each Call in an ApiCall
 * bound to the Retrofit instance's callback executor.
 */
package net.elvinia.app.library.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets service methods return ApiCall&lt;T&gt; instead of Call&lt;T&gt;.
 */
public class ResultCallAdapterFactory extends CallAdapter.Factory {

    public static final ResultCallAdapterFactory instance = new ResultCallAdapterFactory();

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit to try the next adapter factory.
        if (getRawType(returnType) != ApiCall.class) return null;
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("ApiCall return type must be parameterized as ApiCall<Foo>");
        }
        // For ApiCall<? extends Foo> the upper bound Foo is the type the converter must produce.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // results are handed on through Retrofit's callback executor (the main thread on Android)
        final java.util.concurrent.Executor callbackExecutor = retrofit.callbackExecutor();
        return new CallAdapter<Object, ApiCall<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ApiCall<Object> adapt(Call<Object> call) {
                return new ApiCall<>(call, callbackExecutor);
            }
        };
    }
}
