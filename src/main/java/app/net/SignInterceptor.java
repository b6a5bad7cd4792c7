/*
 * OkHttp interceptor that, for requests to ApiConfig.apiBaseUrl, gathers the request parameters
 * into a JSON object and sends them as one extra parameter, rsa_str. encryptParams builds that
 * value: transformText runs the JSON through EncodeUtil, the result is cut into 501-character
 * pieces, encryptChunk RSA-encrypts each piece with the embedded public key, and the pieces come
 * back as a JSON array string. Other hosts, and methods other than GET and POST, pass through
 * untouched.
 */
package app.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.util.crypto.EncodeUtil;
import app.util.crypto.RsaUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class SignInterceptor implements Interceptor {
    public static final Companion Companion = new Companion(null);
    /**
     * UTF-8 bytes of the Base64 key text; encryptChunk turns them back into a String for RsaUtil
     * on each call.
     */
    public static final byte[] publicKeyBytes;

    static {
        byte[] bytes = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAz5vY51iMLJDt9fFWslDfslPrI8zDkB230sBPdzJmVsVB1a4sqswXqwEk0jE5dWdOWHzS6hGQNSNKbec8LONKIwRz/KlzycumPBY5nxdBGLdPIZHCCDekKGdaau84JCJn1xkruB59kBh4BLMqMMOUNBNkZyEwVdlxWDzemimdvT4iLStrbWY+W9CUq4X5X+i+2RnJqpiQi8811LclB/VSWzxeMk6QJkye5gmrV2afavKmLmkquvcIqXxqw5NovfrTPUMMqgledRZzqIjdDpMlr/QkAl+9L1mBA44cWGf4Zst1v2NqBW07Y/HPFbBDhc7UV0MMxSnBBFOhWehPvcb9nqUQVbsRkaXso5t9HOAwn7rSo/IoEKpSYbHthY4nKnJ+cX5/eMIpETdLbyYFxO4BbsZ4Thv94LlrZMrtZl5OrLyAz/pPeutt4Tp2+8KEID6yEJ4/E+uaYq8h9hiUlsMcX9MAfPY+r9JU22r1NargAn6Btsoej/4UN9zNZ6dHR/2JC80sWjXJUhmz4HGYdUuEmrJGYNWDyZClL9tx2jJ4xJ7MYuQFktJMVj+SfpasnOguGDuKdgKp1qPPrPrYyHRDXK3XAs9HHG0gYVt6vCgcRu7LLMG+gDwqFMMLCHuyQwQoVgMGd7eP5nema89gg7/qyltqrwGWL2zZXRZiqIY7l3sCAwEAAQ=="
                .getBytes(Charsets.UTF_8);
        publicKeyBytes = bytes;
    }
    
    // 参数按 501 字符分段加密，结果组成 JSON 数组字符串
    public final String encryptParams(String text) {
        String encoded = transformText(text);
        JSONArray array = new JSONArray();
        try {
            // Whole pieces come first, then the remainder: 1203 characters give two 501-character
            // pieces and a third of 201, exactly 1002 give two and no remainder, and an empty text
            // gives "[]". If any encryption throws, the pieces done so far are still returned.
            int chunkCount = (int) (float) Math.floor((float) encoded.length() / 501);
            for (int i = 0; i < chunkCount; i++) {
                String chunk = encoded.substring(501 * i, (i + 1) * 501);
                array.add(encryptChunk(publicKeyBytes, chunk));
            }
            if (encoded.length() % 501 > 0) {
                String chunk = encoded.substring(501 * chunkCount, encoded.length());
                array.add(encryptChunk(publicKeyBytes, chunk));
            }
        } catch (Exception e) {
        }
        return array.toJSONString();
    }
    
    public final String transformText(String text) {
        String result;
        // Null and empty both give an empty string, so encryptParams then yields no pieces.
        if (text == null || text.length() == 0) {
            result = "";
        } else {
            Charset charset = Charsets.UTF_8;
            byte[] bytes = text.getBytes(charset);
            byte[] encoded = EncodeUtil.encode(bytes);
            result = new String(encoded, charset);
        }
        return result;
    }
    
    public final String encryptChunk(byte[] publicKey, String text) throws Exception {
        // Empty text is returned unencrypted; encryptParams never passes an empty piece here.
        if (text.length() == 0) {
            return text;
        }
        String encrypted = RsaUtil.encrypt(text, new String(publicKey, Charsets.UTF_8));
        try {
            // 转义斜杠
            encrypted = encrypted.replace("/", "\\/");
        } catch (Exception e) {
        }
        return encrypted;
    }
    
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        String urlString = url.toString();
        String baseUrl = ApiConfig.apiBaseUrl;
        FormBody.Builder formBuilder = null;
        // This is a substring test on the full URL, so the base URL may appear anywhere in it.
        if (urlString.contains(baseUrl)) {
            if (chain.request().method().equalsIgnoreCase("post")) {
                JSONObject params = new JSONObject();
                RequestBody body = chain.request().body();
                // formBuilder is created only when there is a body, and params are filled only in
                // that case, so it is non-null whenever params is non-empty and the checkNotNull
                // below holds. A request without a body is sent unchanged.
                if (body != null) {
                    formBuilder = new FormBody.Builder();
                    if (body instanceof FormBody) {
                        FormBody formBody = (FormBody) body;
                        for (int i = 0; i < formBody.size(); i++) {
                            params.put(formBody.name(i), formBody.value(i));
                        }
                    } else if (!TextUtils.isEmpty(chain.request().url().query())) {
                        for (int i = 0; i < chain.request().url().queryParameterNames().size(); i++) {
                            params.put(chain.request().url().queryParameterName(i),
                                    chain.request().url().queryParameterValue(i));
                        }
                    }
                }
                Response response;
                if (!params.isEmpty()) {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    Intrinsics.checkNotNull(formBuilder);
                    String json = params.toJSONString();
                    // The new body is a form whose only field is rsa_str, so the original form
                    // fields are no longer sent in plain form; for a non-form body the query
                    // string stays in the URL.
                    response = chain.proceed(requestBuilder.post(formBuilder.add("rsa_str", encryptParams(json)).build()).build());
                } else {
                    response = chain.proceed(chain.request());
                }
                return response;
            }
            if (chain.request().method().equalsIgnoreCase("get")) {
                JSONObject params = new JSONObject();
                for (int i = 0; i < chain.request().url().queryParameterNames().size(); i++) {
                    params.put(chain.request().url().queryParameterName(i),
                            chain.request().url().queryParameterValue(i));
                }
                Response response;
                if (!params.isEmpty()) {
                    params.toJSONString();
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    HttpUrl.Builder urlBuilder = url.newBuilder();
                    String json = params.toJSONString();
                    // The original query parameters stay in the URL and rsa_str is appended, e.g.
                    // ?page=1 becomes ?page=1&rsa_str=[...], with the value added as already
                    // encoded.
                    response = chain.proceed(requestBuilder.url(urlBuilder.addEncodedQueryParameter("rsa_str", encryptParams(json)).build())
                            .build());
                } else {
                    response = chain.proceed(chain.request());
                }
                return response;
            }
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request());
    }
    
    /**
     * Has no members; it only gives the static Companion field its type.
     */
    public static final class Companion {
        
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
