/*
 * Runtime permission helpers for an AppCompatActivity, covering storage writing and the camera.
 * Below API 23 both report true, since permissions are then granted at install. When a permission
 * is missing, the "is…Granted" helpers start the system request and return false; the answer
 * arrives later in the activity's result callback.
 */
package com.alsarex.common

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity

/**
 * Only checks and never asks the user.
 */
fun AppCompatActivity.checkStoragePermission(requestCode: Int): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            false
        } else true
    } else true
}

fun AppCompatActivity.isStoragePermissionGranted(requestCode: Int): Boolean {
    return if (checkStoragePermission(requestCode)) {
        true
    } else {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        false
    }
}

/**
 * Returns false right after asking; callers must wait for the result callback tagged with
 * requestCode.
 */
fun AppCompatActivity.isCameraPermissionGranted(requestCode: Int): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), requestCode)
            false
        }
    } else {
        true
    }
}
