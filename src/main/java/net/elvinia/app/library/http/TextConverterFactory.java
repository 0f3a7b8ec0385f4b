/*
 * Supplies request body converters only for @Part parameters of type String or File, and returns
 * null otherwise so Retrofit falls through to the next converter factory. A String becomes a
 * text/plain UTF-8 body, so a JSON converter does not write it as a quoted string. A File becomes
 * an octet-stream body.
 */
package net.elvinia.app.library.http;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Part;

/**
 * Multipart parts: a String part goes as plain text and a File part as the file's bytes
 * (everything else is left to the next converter, Jackson).
 */
public class TextConverterFactory extends Converter.Factory {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        boolean isPart = false;
        // Only the parameter's own annotations are checked, so a String sent as a whole body
        // without @Part is left to the other converters.
        for (Annotation a : parameterAnnotations) {
            if (a instanceof Part) isPart = true;
        }
        if (!isPart) return null;
        if (type == String.class) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) {
                    return RequestBody.create(TEXT, value);
                }
            };
        }
        if (type == File.class) {
            return new Converter<File, RequestBody>() {
                @Override
                public RequestBody convert(File value) {
                    // The file's bytes are read when the request is written, not at conversion.
                    return RequestBody.create(OCTET, value);
                }
            };
        }
        return null;
    }
}
