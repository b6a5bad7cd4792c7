/*
 * OkHttp interceptor that adds a fixed referer header to every request it sees before passing that
 * request down the chain.
 */
package app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class RefererInterceptor implements Interceptor {
    
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().addHeader("referer", "https://oss-android.example")
                .build());
    }
}
