/*
 * Stamps Glide options with a time-based signature, so a new lastChangeMs changes the cache key
 * and forces a reload.
 */
package com.garralin.cloudquery_leader.util;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public class GlideRequestOptionUtil {
    public static void updateOptions(RequestOptions options, long lastChangeMs) {
        if (null != options) {
            options.signature(new ObjectKey(lastChangeMs));
        }
    }
}
