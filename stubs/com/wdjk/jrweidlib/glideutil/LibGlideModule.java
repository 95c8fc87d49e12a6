package com.wdjk.jrweidlib.glideutil;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Stand-in (see util.ActivityStack): Glide's annotation processor makes GlideApp from this module.
 */
@GlideModule
public class LibGlideModule extends AppGlideModule {
}
