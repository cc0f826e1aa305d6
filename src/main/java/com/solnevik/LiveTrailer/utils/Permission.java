/*
 * Checks and requests the storage-write and notification permissions for an activity. Requests go
 * through the system dialog, which answers later with the request code. Notifications fall back to
 * the app's system settings page when no dialog applies.
 */
package com.solnevik.LiveTrailer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage and notification permission checks and requests.
 */
public class Permission {
    /**
     * Request codes handed to requestPermissions; the activity's onRequestPermissionsResult gets
     * them back to tell the storage answer from the notification one.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_NOTIFICATION = 2;

    /**
     * true while the storage (write) permission is not granted yet, i.e. the permission dialog is
     * still needed.
     */
    public static boolean IsOpenWritePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请存储权限
     */
    public static void askPermissions(Activity activity) {
        // Returns at once; the user's choice arrives later in the activity's
        // onRequestPermissionsResult with REQUEST_PERMISSIONS.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
    }

    /**
     * 系统通知是否开启
     */
    public static boolean isOpenNotifyPermision(Activity activity) {
        // Reads the app-level switch only; channels turned off one by one are not checked here.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * 打开通知权限：Android 13 起未授予时直接申请，否则打开本应用的系统通知设置
     */
    public static void notificationPermission(Activity activity) {
        // The runtime dialog exists only from Android 13 and only while the permission is missing;
        // returning here skips the settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION);
            return;
        }
        Intent intent;
        // The per-app notification settings action and its package extra exist from Android O;
        // older systems open the app's details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
