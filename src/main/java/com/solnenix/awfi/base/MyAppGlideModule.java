package com.solnenix.awfi.base;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.GlideModule;

import com.bumptech.glide.request.RequestOptions;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import kotlin.jvm.internal.Intrinsics;

// Registered through the manifest meta-data entry (value "GlideModule"), which Glide reads when no
// annotation-generated module exists; that entry needs a GlideModule.
public final class MyAppGlideModule extends AppGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(builder, "builder");
        // Asks image decoding to prefer full 32-bit ARGB over lower-depth formats.
        builder.setDefaultRequestOptions((RequestOptions) new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }
}
