/*
 * Builds a ProgressDialog that neither a back press nor a touch outside can dismiss, so the caller
 * must dismiss it.
 */
package com.garralin.cloudquery_leader.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDilogUtil {

    public static ProgressDialog getProgressDialog(Context context){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
