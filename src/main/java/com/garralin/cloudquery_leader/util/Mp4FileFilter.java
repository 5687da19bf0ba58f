/*
 * Accepts any file whose lowercased name contains ".mp4" anywhere, so "a.MP4.tmp" passes while
 * "a.m4v" does not.
 */
package com.garralin.cloudquery_leader.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class Mp4FileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        if (file.getName().toLowerCase(Locale.getDefault()).contains(".mp4")) {
            return true;
        }
        return false;
    }
}
