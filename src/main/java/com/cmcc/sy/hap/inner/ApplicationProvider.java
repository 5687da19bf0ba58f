/*
 * Uses a content provider's onCreate, which the platform runs as the app process starts, to store
 * the application Context in a static field and hand it to ContextInitializer and NavInitializer.
 * getAppContext returns that stored Context and gives null until onCreate has run. The data
 * methods do no work and return 0 or null.
 */
package com.cmcc.sy.hap.inner;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cmcc.sy.hap.nav.NavInitializer;

/**
 * 
 * 用以获取 App Context
 *
 */
public class ApplicationProvider extends ContentProvider
{
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    
    public static Context getAppContext()
    {
        return appContext;
    }
    
    @Override
    public boolean onCreate() {
        appContext = getContext();
        ContextInitializer.init(appContext);
        // getAppContext() returns the Context assigned just above, so that assignment must come
        // first or this call would fail on null.
        NavInitializer.init(getAppContext().getContentResolver());
        return true;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }
    
    @Override
    public String getType(Uri uri) {
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
