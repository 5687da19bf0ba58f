/*
 * Accepts any file whose lowercased name contains ".jpg" anywhere, so "a.JPG.bak" passes while
 * "a.jpeg" does not.
 */
package com.garralin.cloudquery_leader.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class JpgFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        if (file.getName().toLowerCase(Locale.getDefault()).contains(".jpg")) {
            return true;
        }
        return false;
    }
}
