package com.solnenix.awfi.base;

import I0.b_2;

import W0.a_2;

import Y0.f_2;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import m4.l_2;

public final class MyAppGlideModule extends a_2 {
    @Override
    public void b(Context context, GlideBuilder builder) {
        l_2.e(context, "context");
        l_2.e(builder, "builder");
        // Asks image decoding to prefer full 32-bit ARGB over lower-depth formats.
        builder.b((f_2) new f_2().k(b_2.PREFER_ARGB_8888));
    }
}
