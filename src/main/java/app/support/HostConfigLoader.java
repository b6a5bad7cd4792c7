/*
 * Picks the server addresses the app talks to. A cached config text, or a built-in hex resource
 * decrypted with AES when nothing is cached, is parsed as JSON. Each non-empty address that
 * differs from the current one is written into ApiConfig's static fields. A separate decrypt
 * helper turns a JSON array of cipher strings into one joined plaintext, using key bytes fixed
 * when the class loads. loadHostConfig does not call decrypt.
 */
package app.support;

import android.content.Context;
import android.text.TextUtils;

import com.meltabex.station01.entity.HostMainData;

import app.StringRes;
import app.net.ApiConfig;
import app.net.UrlUtils;
import app.util.AesUtil;
import app.util.SpUtils;
import app.util.crypto.CipherUtil;
import com.alibaba.fastjson.JSON;

import java.nio.charset.Charset;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/* 配置文件加载工具类 */
public final class HostConfigLoader {

    /**
     * Set once in the static block from the UTF-8 bytes of a constant, and rebuilt into a String
     * for every element that decrypt handles.
     */
    public static final byte[] keyBytes;

    /* 解密算法 */
    public static final String decrypt(String clearText) {
        String result = "";
        try {

            // Web URLs skip decryption entirely.
            if (!UrlUtils.Companion.isWebUrl(clearText)) {

                StringBuilder builder = new StringBuilder();

                // Input must be a JSON array of strings. Each one is decrypted separately and the
                // plaintexts are joined in array order, e.g. ["a","b"] gives dec(a) followed by
                // dec(b).
                Iterable result2 = JSON.parseArray(clearText, String.class);

                Iterator it = result2.iterator();

                while (it.hasNext()) {

                    Object element = it.next();
                    String encryptedText = (String) element;
                    builder.append(CipherUtil.decrypt(encryptedText, new String(getKeyBytes(), Charsets.UTF_8)));
                }

                result = builder.toString();
            } else {
                // 已经是网址时原样返回
                return clearText;
            }
        } catch (Exception e) {

        }

        // Any exception during parsing or decryption leaves result as "", never a partial join,
        // because result is only assigned after the loop.
        Object result3 = result;

        return (String) result3;
    }

    public static final byte[] getKeyBytes() {
        return keyBytes;
    }

    /**
     *
     * 加载配置文件,更新服务器地址
     * @param context 上下文
     */
    public static final void loadHostConfig(Context context) {
        Object result;
        int matchWsEmpty = 0;

        try {

            String cachedConfig = SpUtils.getString(context.getApplicationContext(), "host_cached", (String) null);

            // 没有缓存时使用内置的默认配置
            cachedConfig = cachedConfig == null || cachedConfig.length() == 0 ? AesUtil.decryptAes(

                    AesUtil.hexToBytes(context.getString(StringRes.default_host_config)),

                    context.getString(StringRes.host_config_key)) : cachedConfig;

            result = cachedConfig;

        } catch (Throwable decryptedConfig) {
            // Storing the Throwable in result makes the instanceof check below skip the update,
            // leaving ApiConfig unchanged when reading or decrypting fails.
            result = decryptedConfig;
        }

        Object decryptedConfig = result;

        if (!(result instanceof Throwable)) {

            // 配置文本
            String decryptedConfig2 = (String) decryptedConfig;

            // The parse below sits outside the try, so malformed config text throws to the caller
            // before any address changes.
            String configBody = decryptedConfig2;

//            ==========================解析服务器的地址==========================
            HostMainData configObject = JSON.parseObject(configBody, HostMainData.class);

            String androidApiUrl = configObject.getAndroid_api();
            String androidWsUrl = configObject.getAndroid_ws();
            String androidMatchWsUrl = configObject.getAndroid_match_ws();

//            接口的地址
            if (!TextUtils.isEmpty(androidApiUrl) && !Intrinsics.areEqual(androidApiUrl, ApiConfig.apiBaseUrl))
                ApiConfig.apiBaseUrl = configObject.getAndroid_api();

//            加载长链接的服务器Ws : webSocket 地址
            if (!TextUtils.isEmpty(androidWsUrl) && !Intrinsics.areEqual(androidWsUrl, ApiConfig.wsUrl))
                ApiConfig.wsUrl = configObject.getAndroid_ws();
//            比赛的 WebSocket 地址
            matchWsEmpty = androidMatchWsUrl == null || androidMatchWsUrl.length() == 0 ? 1 : matchWsEmpty;

            // matchWsEmpty is 1 for a null or empty match address, which keeps wsBackupUrl as it
            // is.
            if (matchWsEmpty == 0 && !Intrinsics.areEqual(androidMatchWsUrl, ApiConfig.wsBackupUrl))
                ApiConfig.wsBackupUrl = configObject.getAndroid_match_ws();
        }

    }

    static   {

        // Runs at class load, so keyBytes is set before decrypt or getKeyBytes can be used.
        String EncodedConfig= "YOUR_PRIVATE_KEY" ;

        Charset key = (Charset)Charsets.UTF_8;
        byte[] bytes = EncodedConfig.getBytes(key);
        keyBytes = bytes;
    }
}
