/*
 * Checks and requests Android runtime permissions for storage, camera and SMS, on behalf of either
 * a fragment or an activity. Each check method asks ContextCompat whether the permission is
 * already granted. Each request method first asks whether a rationale should be shown; if so, it
 * only shows a toast pointing to App Settings and does not prompt. Otherwise it starts the system
 * prompt, and the answer arrives in the caller's onRequestPermissionsResult with one of the
 * request codes below. Every request method except requestPermissionForSendSMSFromActivity goes
 * through the fragment.
 */
package hdt.com.hungryaarrecipes.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class MyMarshMallowPermissions {
    /**
     * The codes are distinct so a result handler can tell which prompt answered, even where two
     * prompts ask for the same permission (codes 2 and 4).
     */
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA = 4;
    public static final int RECEIVE_SMS_PERMISSION_REQUEST_CODE = 5;
    /**
     * The Fragment constructor sets both fields, while the Activity constructor leaves fragment
     * null. With an activity, only the check methods and requestPermissionForSendSMSFromActivity
     * avoid the fragment.
     */
    Activity activity;
    Fragment fragment;

    public MyMarshMallowPermissions(Fragment fragment) {
        // The activity is read once, so the fragment must already be attached; otherwise
        // getActivity() returns null and later checks fail.
        this.activity = fragment.getActivity();
        this.fragment = fragment;
    }

    public MyMarshMallowPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForExternalStorage() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForExternalStorageCamera() {
        // Checks the same WRITE_EXTERNAL_STORAGE permission as checkPermissionForExternalStorage;
        // only the paired request methods differ, in their request code.
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForSMS() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForExternalStorage() {
        // The rationale flag is true after the user has denied this permission before, and in that
        // case the user gets a toast instead of a prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            // Requesting through the fragment sends the result to the fragment's own
            // onRequestPermissionsResult.
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    public void requestPermissionForCamera() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Toast.makeText(activity, "Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    public void requestPermissionForExternalStorageCamera() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            // Same permission and rationale handling as requestPermissionForExternalStorage, but
            // code 4 lets the result handler tell this request apart.
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA);
        }
    }

    public void requestPermissionForSendSMS() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)) {
            Toast.makeText(activity, "SMS permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            // Requests RECEIVE_SMS with code 5 through the fragment.
            fragment.requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, RECEIVE_SMS_PERMISSION_REQUEST_CODE);
        }
    }

    public void requestPermissionForSendSMSFromActivity() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)) {
            Toast.makeText(activity, "SMS permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            // Goes through ActivityCompat instead of a fragment, so it works with either
            // constructor, and the result goes to the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS}, RECEIVE_SMS_PERMISSION_REQUEST_CODE);
        }
    }
}
