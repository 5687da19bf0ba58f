/*
 * Rewrites a URL by applying each origin-to-destination pair stored in shared preferences in list
 * order; String.replace changes all occurrences, and later pairs see earlier results. An empty URL
 * or null context gives null, and no stored pairs leaves it unchanged.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.bean.CdnHostReplace;

import java.util.List;

public class CdnUtil {

    public static String getCdnReplace(Context context, String oldUrl) {
        if (TextUtils.isEmpty(oldUrl)) {
            return null;
        }
        if (context == null) {
            return null;
        }
        List<CdnHostReplace> cdnHostReplace = Constant_SharedPreference.getCdnHostReplace(context);
        if (CollectionUtil.isNotEmpty(cdnHostReplace)) {
            for (CdnHostReplace replace : cdnHostReplace) {
                oldUrl = oldUrl.replace(replace.getOrigin(), replace.getDest());
            }
        }
        return oldUrl;
    }
}
