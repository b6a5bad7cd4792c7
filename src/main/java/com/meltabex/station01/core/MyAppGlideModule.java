/*
 * Glide module that makes Glide fetch URL images through an OkHttp client with 30-second connect
 * and read timeouts and a RefererInterceptor on every request. registerComponents builds that
 * client and swaps it in as Glide's loader for GlideUrl models.
 */
package com.meltabex.station01.core;

import android.content.Context;

import com.bumptech.glide.Registry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import app.net.RefererInterceptor;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * <pre>
 * 说明：   Glide自定义合并
 * </pre>
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // False stops Glide from loading modules declared in the manifest.
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(glide, "glide");
        Intrinsics.checkNotNullParameter(registry, "registry");
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(new RefererInterceptor())
                .build();
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);
        // replace removes every loader previously registered for the GlideUrl to InputStream pair,
        // so all such loads go through the new client.
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, factory);
    }
}
