// Stand-in for the China Mobile positioning SDK start-up: it keeps the content resolver the
// native part would read its settings through; no native engine is started.
package com.cmcc.sy.hap.nav;

import android.content.ContentResolver;

public class NavInitializer {

    private static ContentResolver resolver;

    public static void init(ContentResolver contentResolver) {
        resolver = contentResolver;
    }

    public static ContentResolver getResolver() {
        return resolver;
    }
}
