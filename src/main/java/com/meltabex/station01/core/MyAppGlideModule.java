package com.meltabex.station01.core;

import android.content.Context;

import com.bumptech.glide.Registry;

import e.b.a.Glide;
import e.b.a.p.AppGlideModule;
import e.b.a.n.l.GlideUrl;
import e.b.a.m.a.OkHttpUrlLoader;
import app.net.RefererInterceptor;

import i.Metadata;
import i.q.c.Intrinsics;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * <pre>
 * 说明：   Glide自定义合并
 * </pre>
 */
@Metadata
public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void b(Context context, Glide glide, Registry registry) {
        Intrinsics.e(context, "context");
        Intrinsics.e(glide, "glide");
        Intrinsics.e(registry, "registry");
        // Every request through this client gets 30-second connect and read timeouts and passes
        // through RefererInterceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(new RefererInterceptor())
                .build();
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);
        glide.k().r(GlideUrl.class, InputStream.class, factory);
    }
}
