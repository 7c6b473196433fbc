/*
 * Wraps EasyPermissions runtime requests behind one callback interface. requestPermissions stores
 * the caller's callback and rationale in static fields, answers at once through hasPermissions
 * when all are already granted, and otherwise starts a system request. The activity must forward
 * its result to requestPermissionsResult, which passes it to EasyPermissions with the private
 * singleton as receiver, and the singleton then calls the stored callback.
 */
package com.fenbevan.android.workers.utils;

import android.support.annotation.NonNull;

import com.fenbevan.android.workers.GfContextManager;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsManager implements EasyPermissions.PermissionCallbacks {
    /**
     * The sole instance, used only as the result receiver handed to EasyPermissions.
     */
    private static PermissionsManager permissionsManager = new PermissionsManager();

    private static final int MY_PERMISSIONS_REQUEST = 76;

    /**
     * Overwritten by every request, so a second request before the first result arrives sends that
     * result to the second callback.
     */
    private static PermissionsCallback _permissionsCallback;
    private static String _rationaleMessage;

    private PermissionsManager() {}

    public interface PermissionsCallback {
        void hasPermissions();
        void onPermissionGranted();
        void onPermissionDenied(boolean permanentlyDenied);
    }

    public static void requestPermission(String permission, String rationaleMessage,
                                         PermissionsCallback permissionsCallback) {
        String[] permissions = new String[1];
        permissions[0] = permission;
        requestPermissions(permissions, rationaleMessage, permissionsCallback);


    }
    public static void requestPermissions(String[] permissions, String rationaleMessage,
                                         PermissionsCallback permissionsCallback) {
        _permissionsCallback = permissionsCallback;
        _rationaleMessage = rationaleMessage;
        // Nothing happens and no callback runs while the current activity is finishing; a request
        // that throws is only printed, and its callback is never called either.
        if (!GfContextManager.getActivity().isFinishing()) {
            if (EasyPermissions.hasPermissions(GfContextManager.getActivity(), permissions)) {
                permissionsCallback.hasPermissions();
            }
            else {
                try {
                    EasyPermissions.requestPermissions(GfContextManager.getActivity(), rationaleMessage,
                            MY_PERMISSIONS_REQUEST, permissions);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void requestPermissionsResult(int requestCode,
                                                @NonNull String[] permissions,
                                                @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionsManager);
    }


    /**
     * Required by the callback interface; results reach the caller through the granted and denied
     * methods below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    /**
     * The request code is not checked, so any result forwarded here triggers the stored callback.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (_permissionsCallback != null)
            _permissionsCallback.onPermissionGranted();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        boolean permanentlyDenied = EasyPermissions.somePermissionPermanentlyDenied(GfContextManager.getActivity(), list);
        // On a permanent denial with a rationale, a dialog leading to the app's settings page is
        // shown with request code 8910 before the callback runs; a null rationale skips it.
        if (permanentlyDenied && (_rationaleMessage != null)) {
            new AppSettingsDialog.Builder(GfContextManager.getActivity(), _rationaleMessage)
                    .setTitle("Permission required")
                    .setPositiveButton("Open Settings")
                    .setNegativeButton("Cancel", null)
                    .setRequestCode(8910)
                    .build().show();
        }

        if (_permissionsCallback != null)
            _permissionsCallback.onPermissionDenied(permanentlyDenied);
    }

}
