/*
 * Runs one permission request in three steps: request adds a fresh instance under a tag built from
 * the request code, onCreate asks the system, and onRequestPermissionsResult turns the grant array
 * into exactly one callback call. The callback lives only in an instance field, so a fragment the
 * system recreates has none and just removes itself.
 */
package com.garralin.cloudquery_leader.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 不显示界面的 Fragment，挂到 Activity 上申请权限并把结果交给回调，用完即移除
 */
public class PermissionRequestFragment extends Fragment {
    private static final String TAG = "permission_request_fragment";

    public interface Callback {
        //全部授予
        void onGranted();

        //有权限被拒绝，还可再次询问
        void onCancel();

        //有权限被拒绝且不再询问
        void onDenied();
    }

    private String[] mPermissions;
    private int mRequestCode;
    private Callback mCallback;

    public static void request(Activity activity, String[] permissions, int requestCode, Callback callback) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.mPermissions = permissions;
        fragment.mRequestCode = requestCode;
        fragment.mCallback = callback;
        FragmentManager fm = activity.getFragmentManager();
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state.
        fm.beginTransaction().add(fragment, TAG + requestCode).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            //Activity 重建后回调已丢失
            remove();
            return;
        }
        requestPermissions(mPermissions, mRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode || mCallback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        boolean neverAsk = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // A denial with no rationale to show counts as "don't ask again". One such
                // permission among several makes the whole result onDenied: for example, one
                // permission denied with a rationale plus one denied without gives onDenied.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    neverAsk = true;
                }
            }
        }
        // The callback is cleared and the fragment removed before calling out, so a repeated
        // result is dropped by the check above.
        Callback callback = mCallback;
        mCallback = null;
        remove();
        if (granted) {
            callback.onGranted();
        } else if (neverAsk) {
            callback.onDenied();
        } else {
            callback.onCancel();
        }
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
