/*
 * Requests the runtime permissions named in the "permissions" string-array extra, then finishes.
 * onCreate checks each one and, if any is not granted, asks for the whole array. The result
 * callback logs when at least one was granted and finishes either way.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class PermissionActivity extends Activity {

    /**
     * Request code that links the request in onCreate to the check in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean hasNeedPermission = false;
        Intent intent = getIntent();
        String[] permissions = intent.getStringArrayExtra("permissions");
        // Stops at the first permission that is not granted; checkSelfPermission and
        // requestPermissions are API 23 Activity methods.
        for(int i=0; i<permissions.length; i++)
        {
            if(checkSelfPermission(permissions[i])
                    != PackageManager.PERMISSION_GRANTED)
            {
                hasNeedPermission = true;
                break;
            }
        }

        // All permissions are requested together if any one is missing. If none is missing,
        // nothing is requested and the activity finishes.
        if(hasNeedPermission)
        {
            requestPermissions(permissions, PERMISSION_REQUEST);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        if (requestCode == PERMISSION_REQUEST) {
            // Becomes true if any single entry is granted, so results of {denied, granted} still
            // log.
            boolean granted = false;
            for(int i=0; i<grantResults.length; i++)
            {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    granted = true;
            }

            if(granted)
            {
                Log.w("PermissionActivity", "Permissions granted:");
            }
            // Finishes whether or not anything was granted.
            finish();
        }
    }
}
